/*
 * Carries a DSA public value y together with the domain values p, q and g, stored as passed
 * without checks; each getter returns the stored reference.
 */
package kr.co.dratelix.security.spec;

import java.math.BigInteger;

public class DSAPublicKeySpec implements KeySpec {
	public DSAPublicKeySpec(BigInteger y, BigInteger p, BigInteger q,
			BigInteger g) {
		y_ = y;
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

	public BigInteger getY() {
		return y_;
	}

	private BigInteger y_;

	private BigInteger p_;

	private BigInteger q_;

	private BigInteger g_;
}
