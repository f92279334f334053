/*
 * Carries the salt length in bytes and the iteration count that PBEParameterGenerator reads when
 * it is initialized with a spec. Neither value is checked.
 */
package kr.co.dratelix.lock.provider.pbe;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * PBE 알고리즘 매개변수 생성 조건: 첨가문(salt) 길이(바이트)와 반복 횟수
 */
public class PBEGenParameterSpec implements AlgorithmParameterSpec {

    private final int saltLength;
    private final int iterationCount;

    public PBEGenParameterSpec(int saltLength, int iterationCount) {
        this.saltLength = saltLength;
        this.iterationCount = iterationCount;
    }

    public int getSaltLength() {
        return saltLength;
    }

    public int getIterationCount() {
        return iterationCount;
    }
}
