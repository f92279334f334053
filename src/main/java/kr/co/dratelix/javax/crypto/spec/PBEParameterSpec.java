package kr.co.dratelix.javax.crypto.spec;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * <p>
 * password 기반의 암호화(PBE) 파라미터들의 집합을 담습니다.
 * </p>
 */
public class PBEParameterSpec implements AlgorithmParameterSpec {

    private byte[] salt_;
    private int iter_;

    /**
     * 새로운 PBEParamSpec 객체를 받은 파라미터로 생성합니다.
     * 
     * @param salt the salt
     * @param iterationCount the iteration count
     */
    public PBEParameterSpec(byte[] salt, int iterationCount) {
        // The salt array is kept by reference; the count is not checked, so zero or negative
        // values pass.
        salt_ = salt;
        iter_ = iterationCount;
    }

    /**
     * iteration count를 리턴합니다.
     * 
     * @return iteration count.
     */
    public int getIterationCount() {
        return iter_;
    }

    /**
     * salt를 리턴합니다.
     * 
     * @return salt.
     */
    public byte[] getSalt() {
        // Returns the same array that was passed in.
        return salt_;
    }
}
