/*
 * Holds a TripleDES key as a private 24-byte copy, reported as TripleDES in RAW format.
 */
package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.SecretKey;

/**
 * TripleDES 알고리즘을 위한 키 명세입니다.
 */
public class TripleDESKey implements SecretKey
{
    private static final long serialVersionUID = 6520906577639397273L;

    private byte[] key_;


    public TripleDESKey(byte[] key) {
        key_ = new byte[24];
        // Bytes past 24 are dropped. A 16-byte input makes arraycopy throw.
        System.arraycopy(key, 0, key_, 0, 24);
      }


    public String getAlgorithm() {
        return "TripleDES";
    }


    public byte[] getEncoded() {
        return key_.clone();
    }


    public String getFormat() {
        return "RAW";
    }
}
