package kr.co.dratelix.javax.crypto.spec;

import java.math.BigInteger;

import kr.co.dratelix.security.spec.KeySpec;

/**
 * <p>
 * Diffie-Hellman 프로토콜에서 Public key는 숫자형태 입니다. 이 규격은 public value y와 그룹 파라미터인 소수 p, 생성자 g를 함께 가집니다.
 * </p>
 */
public class DHPublicKeySpec implements KeySpec {

	/**
	 * Public value y
	 */
	private final BigInteger y_;

	/**
	 * Prime modulus p, this is a part of the group parameter
	 */
	private final BigInteger p_;

	/**
	 * Base generator g, this is a part of the group parameter
	 */
	private final BigInteger g_;

	/**
	 * Size in bits of the public value y
	 */
	private int l_;

	/**
	 * <p>
	 * 생성자 객체를 생성합니다. 새 객체는 인수로 제공되어진 매개 변수로 초기화됩니다.
	 * </p>
	 * 
	 * @param y the public value Y
	 * @param p the prime modulus P, which is a part of the group parameter
	 * @param g the base generator g, which is a part of the group parameter
	 */
	public DHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g) {
		// l_ stays 0 here, so getL reports 0 unless the four-argument constructor set it.
		y_ = y;
		p_ = p;
		g_ = g;
	}

	/**
	 * <p>
	 * 생성자 객체를 생성합니다. 새 객체는 인수로 제공되어진 매개 변수로 초기화됩니다.
	 * </p>
	 * 
	 * @param y the public value Y
	 * @param p the prime modulus P, which is a part of the group parameter
	 * @param g the base generator g, which is a part of the group parameter
	 * @param l the size of y value, in bits
	 */
	public DHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g, int l) {
		y_ = y;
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
	 * Returns 0 when no size was given.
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
	 * 공개 키 y 값을 Return합니다.
	 * 
	 * @return 공개 키 y 값
	 */
	public BigInteger getY() {
		return y_;
	}
}
