/*
 * Generates PBE parameters. Either init overload sets the salt length, iteration count and random
 * source. engineGenerateParameters then draws a new random salt and wraps it with the count in a
 * provider "PBE" AlgorithmParameters object. Without an init it uses an 8-byte salt, 1000
 * iterations and the default random source.
 */
package kr.co.dratelix.lock.provider.pbe;

import kr.co.dratelix.javax.crypto.spec.PBEParameterSpec;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.AlgorithmParameterGeneratorSpi;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * "PBE" 알고리즘 매개변수 생성기: 주어진 길이의 난수 첨가문(salt)과 반복 횟수
 * (init(int, random)이면 키 저장소와 같은 1000)
 */
public class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {

    private static final int DEFAULT_ITERATIONS = 1000;

    private int saltLength = 8;
    private int iterationCount = DEFAULT_ITERATIONS;
    private SecureRandom random;

    protected void engineInit(int size, SecureRandom random) {
        // size is the salt length in bytes and the count goes back to 1000: init(16, r) gives a
        // 16-byte salt with 1000 iterations.
        saltLength = size;
        iterationCount = DEFAULT_ITERATIONS;
        this.random = random;
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (!(genParamSpec instanceof PBEGenParameterSpec))
            throw new InvalidAlgorithmParameterException("PBEGenParameterSpec이 필요합니다.");
        saltLength = ((PBEGenParameterSpec) genParamSpec).getSaltLength();
        iterationCount = ((PBEGenParameterSpec) genParamSpec).getIterationCount();
        this.random = random;
    }

    protected AlgorithmParameters engineGenerateParameters() {
        // A negative saltLength fails here with NegativeArraySizeException.
        byte[] salt = new byte[saltLength];
        (random != null ? random : BaseSecureRandom.getDefault()).nextBytes(salt);
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", "JLOCK");
            params.init(new PBEParameterSpec(salt, iterationCount));
            return params;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
