package kr.co.dratelix.lock.util;

import java.math.BigInteger;

import kr.co.dratelix.security.SecureRandom;

/**
 * 안전 소수(safe prime) p = 2q + 1 (q도 소수)를 만든다. DH 매개변수 생성에 쓴다.
 */
public final class StrongPrime {

    private static final int CERTAINTY = 50;

    private StrongPrime() {
    }

    /**
     * @param i 크기 인자: 소수의 길이는 512 + 128·i 비트
     * @param random 난수 생성기
     * @return 512 + 128·i 비트의 안전 소수
     */
    public static BigInteger generatePrime(int i, SecureRandom random) {
        int bits = 512 + 128 * i;
        while (true) {
            BigInteger q = BigInteger.probablePrime(bits - 1, random);
            BigInteger p = q.shiftLeft(1).add(BigInteger.ONE);
            if (p.isProbablePrime(CERTAINTY))
                return p;
        }
    }
}
