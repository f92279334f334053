package kr.co.dratelix.javax.crypto.spec;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 초기 벡터(IV)를 나타내는 클래스
 *
 */
public class IvParameterSpec implements AlgorithmParameterSpec {
    private final byte[] iv_;

    /**
     * @param iv 초기 벡터 (복사해서 보관한다)
     */
    public IvParameterSpec(byte[] iv) {
        this(iv, 0, iv.length);
    }

    /**
     * @param iv 초기 벡터를 담은 버퍼
     * @param offset 시작 위치
     * @param len 길이
     */
    public IvParameterSpec(byte[] iv, int offset, int len) {
        iv_ = new byte[len];
        System.arraycopy(iv, offset, iv_, 0, len);
    }

    /**
     * @return 초기 벡터의 복사본
     */
    public byte[] getIV() {
        return iv_.clone();
    }
}
