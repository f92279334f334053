/*
 * Holds the KCDSA domain values p, q and g as given, without checks; KCDSAKeyPairGenerator turns
 * it into KCDSAParameters in initialize.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import java.math.BigInteger;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * KCDSAPublicKey, KCDSAPrivateKey 등의 파라미터 명세 클래스.
 *
 */
public class KCDSAParameterSpec implements AlgorithmParameterSpec {

	BigInteger p_;
	BigInteger q_;
	BigInteger g_;

	public KCDSAParameterSpec( BigInteger p , BigInteger q , BigInteger g ) {
		p_ = p;
		q_ = q;
		g_ = g;
	}

	public BigInteger getG() {
		return g_;
	}

	public BigInteger getP() {
		return p_;
	}

	public BigInteger getQ() {
		return q_;
	}
}
