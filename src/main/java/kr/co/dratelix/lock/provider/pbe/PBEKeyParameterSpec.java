package kr.co.dratelix.lock.provider.pbe;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 패스워드 기반 키 생성(PKCS#5, PKCS#12)의 매개변수: 부호화된 패스워드, 첨가문(salt), 반복 횟수,
 * 키 길이(바이트).
 */
public class PBEKeyParameterSpec implements AlgorithmParameterSpec {

    private final byte[] password;
    private final byte[] salt;
    private final int iterationCount;
    private final int keyLength;

    /**
     * @param password 부호화된 패스워드 (PKCS#12는 BMP, PKCS#5는 플랫폼 바이트)
     * @param salt 첨가문
     * @param iterationCount 반복 횟수
     * @param keyLength 만들 키의 길이 (바이트)
     */
    public PBEKeyParameterSpec(byte[] password, byte[] salt, int iterationCount, int keyLength) {
        this.password = copy(password);
        this.salt = copy(salt);
        this.iterationCount = iterationCount;
        this.keyLength = keyLength;
    }

    private static byte[] copy(byte[] b) {
        return b == null ? null : b.clone();
    }

    public byte[] getPassword() {
        return copy(password);
    }

    public byte[] getSalt() {
        return copy(salt);
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public int getKeyLength() {
        return keyLength;
    }
}
