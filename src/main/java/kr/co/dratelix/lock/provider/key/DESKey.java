/*
 * Holds a DES key as a private 8-byte copy, reported as algorithm DES in RAW format.
 */
package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.SecretKey;

/**
 * DES 알고리즘을 위한 키 명세입니다.
 */
public class DESKey implements SecretKey
{
    private static final long serialVersionUID = -7376001561314927268L;

    private byte[] key_ = new byte[8];


    public DESKey(byte[] key) {
        // Only the first 8 bytes are kept. A shorter array makes arraycopy throw.
        System.arraycopy(key, 0, key_, 0, 8);
    }


    public String getAlgorithm() {
        return "DES";
    }

    public byte[] getEncoded() {
        return key_.clone();
    }

    public String getFormat() {
        return "RAW";
    }
}
