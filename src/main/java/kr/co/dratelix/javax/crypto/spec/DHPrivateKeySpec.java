package kr.co.dratelix.javax.crypto.spec;

import java.math.BigInteger;

import kr.co.dratelix.security.spec.KeySpec;

/**
 * <p>
 * Diffie-Hellman 프로토콜에서 Private key는 숫자형태 입니다. 이 규격은 private value x와 그룹 파라미터인 소수 p, 생성자 g를 함께 가집니다.
 * </p>
 */
public class DHPrivateKeySpec implements KeySpec {

	/**
	 * Private value x
	 */
	private final BigInteger x_;

	/**
	 * Prime modulus p, this is a part of the group parameter
	 */
	private final BigInteger p_;

	/**
	 * Base generator g, this is a part of the group parameter
	 */
	private final BigInteger g_;

	/**
	 * Size in bits of the private value x
	 */
	private int l_;

	/**
	 * @param x the private value
	 * @param p the prime modulus p, which is part of the group parameter
	 * @param g the base generator g, which is part of the group parameter
	 */
	public DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g) {
		// l_ is left at 0 in this constructor, so getL returns 0 unless the four-argument form is
		// used.
		x_ = x;
		p_ = p;
		g_ = g;
	}

	/**
	 * @param x the private value
	 * @param p the prime modulus p, which is part of the group parameter
	 * @param g the base generator g, which is part of the group parameter
	 * @param l the size of x (bit 단위)
	 */
	public DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g, int l) {
		x_ = x;
		p_ = p;
		g_ = g;
		l_ = l;
	}

	/**
	 * Base Generator g 값을 Return합니다.
	 * 
	 * @return g 값
	 */
	public BigInteger getG() {
		return g_;
	}

	/**
	 * Returns 0 when the spec was built without l.
	 */
	public int getL() {
		return l_;
	}

	/**
	 * 소수(p) 모듈러스를 Return합니다.
	 * 
	 * @return 소수 p
	 */
	public BigInteger getP() {
		return p_;
	}

	/**
	 * Private key x 값을 Return합니다.
	 * 
	 * @return Private key x 값
	 */
	public BigInteger getX() {
		return x_;
	}

}
