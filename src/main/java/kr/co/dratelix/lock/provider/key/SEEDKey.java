/*
 * Holds a SEED key as a private 16-byte copy, sized by SEEDKeySpec.SEED_KEY_LEN, named SEED in RAW
 * format.
 */
package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.SecretKey;

/**
 * SEED 알고리즘을 위한 키 명세입니다.
 */
public class SEEDKey implements SecretKey
{
    private static final long serialVersionUID = 2537126048212835145L;

    private byte[] key_;


    public SEEDKey(byte[] key) {
        key_ = new byte[SEEDKeySpec.SEED_KEY_LEN];
        // Extra input bytes are ignored, and fewer than 16 make arraycopy throw.
        System.arraycopy(key, 0, key_, 0, SEEDKeySpec.SEED_KEY_LEN);
    }


    public String getAlgorithm() {
        return "SEED";
    }


    public byte[] getEncoded() {
        return key_.clone();
    }


    public String getFormat() {
        return "RAW";
    }
}
