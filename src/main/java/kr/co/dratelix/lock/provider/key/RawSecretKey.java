package kr.co.dratelix.lock.provider.key;

import java.io.Serializable;

import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.spec.SecretKeySpec;
import kr.co.dratelix.lock.util.BlockUtil;

/**
 * 바이트 배열에서 대칭암호 키를 구성하는 등 저수준의 키 명세입니다.
 */
public class RawSecretKey implements SecretKey, Serializable
{
    private static final long serialVersionUID = -3682853336668150259L;

    private byte[] keyBytes;
    private String algorithm;


    /**
     * 이 입력 바이트 배열의 사본을 이용해 키 명세를 생성합니다.
     * @param key 키의 바이트
     * @param off 입력키에서의 오프셋
     * @param len 키의 바이트 길이
     * @param algName 관련된 키의 알고리즘명
     */
    public RawSecretKey(byte[] key, int off, int len, String algName) {
        keyBytes = new byte[len];
        // Copies len bytes from off, so later changes to the caller's array do not reach this key.
        System.arraycopy(key, off, keyBytes, 0, len);
        algorithm = algName;
    }


    /**
     * 이 입력 바이트 배열의 사본을 이용해 키 명세를 생성합니다.
     * @param key 키의 바이트
     * @param algName 관련된 키의 알고리즘명
     */
    public RawSecretKey(byte[] key, String algName) {
        keyBytes = new byte[key.length];
        System.arraycopy(key, 0, keyBytes, 0, key.length);
        algorithm = algName;
    }


    /**
     * 기존의 SecretKeySpec로부터 키 명세를 생성합니다.
     * @param keySpec 기존의 비밀키 명세
     */
    public RawSecretKey(SecretKeySpec keySpec) {
        byte[] enc = keySpec.getEncoded();
        keyBytes = new byte[enc.length];
        System.arraycopy(enc, 0, keyBytes, 0, enc.length);
        algorithm = keySpec.getAlgorithm();
    }


    /**
     * 키 데이터를 삭제합니다.
     */
    public void clearSecretData() {
        if (keyBytes != null)
            BlockUtil.fillZeros(keyBytes);
        algorithm = null;
    }


    public String getAlgorithm() {
        return algorithm;
    }


    public byte[] getEncoded() {
        // A copy is returned so callers cannot alter the stored key.
        return keyBytes.clone();
    }


    public String getFormat() {
        return "RAW";
    }
}
