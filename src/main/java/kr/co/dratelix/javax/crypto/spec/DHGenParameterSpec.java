package kr.co.dratelix.javax.crypto.spec;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * Holds only the requested bit sizes; no prime or generator is stored here.
 */
public class DHGenParameterSpec implements AlgorithmParameterSpec {

	// Prime size
	private final int primeSize_;

	// Exponent size
	private final int exponentSize_;

	/**
	 * DHGenParameterSpec 객체를 생성합니다.
	 * 
	 * @param primeSize the size of the prime modulus in bits (소수형 모듈러스의 비트 크기)
	 * @param exponentSize the size of the random exponent in bits (랜덤 지수의 비트 크기)
	 */
	public DHGenParameterSpec(int primeSize, int exponentSize) {
		// Neither size is range-checked; zero or negative values are kept as given.
		primeSize_ = primeSize;
		exponentSize_ = exponentSize;
	}

	/**
	 * Exponent size를 Return 합니다.
	 * 
	 * @return Exponent size
	 */
	public int getExponentSize() {
		return exponentSize_;
	}

	/**
	 * Prime size를 Return 합니다.
	 * 
	 * @return Prime size
	 */
	public int getPrimeSize() {
		return primeSize_;
	}
}
