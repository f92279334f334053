/*
 * Holds the DSA domain values p, q and g exactly as passed, with no checks, so it can serve both
 * as DSAParams and as a parameter spec.
 */
package kr.co.dratelix.security.spec;

import java.math.BigInteger;

import kr.co.dratelix.security.interfaces.DSAParams;

public class DSAParameterSpec implements DSAParams, AlgorithmParameterSpec {
	public DSAParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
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

	private BigInteger p_;

	private BigInteger q_;

	private BigInteger g_;
}
