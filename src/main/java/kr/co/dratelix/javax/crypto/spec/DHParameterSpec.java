package kr.co.dratelix.javax.crypto.spec;

import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * <p>
 * Diffie-Hellman 프로토콜의 parameter Specification 은 두 파트너가 한 그룹에 속해 있도록 하기 위한 것입니다. 그룹은 소수 P와 base generator G의 두 값에 의해 구성됩니다. Special value L은 지수값을
 * 구성하기 위해 private 부분에서 사용됩니다. L이 일정한 값(프로토콜상으로 정해진값)이라면 요구되는 부분은 소수 P에 기본 생성값 G를 올린값입니다.
 * </p>
 */
public class DHParameterSpec implements Serializable, AlgorithmParameterSpec {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -5157060208543345815L;

	/**
	 * Prime modulus
	 */
	private final BigInteger p_;

	/**
	 * Base generator
	 */
	private final BigInteger g_;

	/**
	 * Size in bits of the random exponent (private value)
	 */
	private final int l_;

	/**
	 * 일정한 Parameter p와 g를 가진 case에 사용되는 Generator를 생성합니다.
	 * 
	 * @param p the value of the prime modulus (소수 모듈러스 값)
	 * @param g the value of the base generator (베이스 제너레이터 값)
	 */
	public DHParameterSpec(BigInteger p, BigInteger g) {
		// The values are stored as given, and null is not rejected.
		p_ = p;
		g_ = g;
		// set to 0 - this has special meaning for a constant
		// value private parameter size
		l_ = 0;
	}

	/**
	 * 일정한 Parameter p와 g를 가진 case에 사용되는 Size를 생성합니다.
	 * 
	 * @param p the value of the prime modulus (소수 모듈러스 값)
	 * @param g the value of the base generator (베이스 제너레이터 값)
	 * @param l the size in bits of the random exponent, associated with each private key (각각의
	 *            Private Key와 관련된 난수 지수의 비트크기)
	 */
	public DHParameterSpec(BigInteger p, BigInteger g, int l) {
		p_ = p;
		g_ = g;
		l_ = l;
	}

	/**
	 * 베이스 제너레이터 값을 리턴합니다.
	 * 
	 * @return the base generator (베이스 제너레이터)
	 */
	public BigInteger getG() {
		return g_;
	}

	/**
	 * 현재 Parameter가 Private Parameter가 일정한 값을 가진 Private Parameter w/size 인지 DH parameter 값을 리턴합니다.
	 * 
	 * @return 0의 값은 Private Parameter 사이즈가 고정된 값이라는 것을 의미합니다. 그렇지않다면 리턴값은 Private Parameter 사이즈의
	 *         비트 크기를 의미합니다.
	 */
	public int getL() {
		return l_;
	}

	/**
	 * 소수 형태의 모듈러스 값을 리턴합니다.
	 * 
	 * @return the prime modulus (소수 모듈러스)
	 */
	public BigInteger getP() {
		return p_;
	}

	/**
	 * 문자열 형태의 파라미터를 Return합니다.
	 * 
	 * @return Parameter interms string
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Both values are printed in hex, so a null p or g throws NullPointerException here.
		sb.append("소수 모듈러스(prime modulus) [P]: " + p_.toString(16));
		sb.append("기저 생성기(base generator) [G]: " + g_.toString(16));

		// L is printed only when it is positive, so the fixed-size case (0) omits it.
		if (l_ > 0) {
			sb.append("랜덤 지수(random exponent) 크기 [L]: " + l_);
		}

		return sb.toString();
	}

}
