/*
 * Carries a DSA private value x together with the domain values p, q and g, stored as passed
 * without checks; each getter returns the stored reference.
 */
package kr.co.dratelix.security.spec;

import java.math.BigInteger;

public class DSAPrivateKeySpec implements KeySpec {
	public DSAPrivateKeySpec(BigInteger x, BigInteger p, BigInteger q,
			BigInteger g) {
		x_ = x;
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

	public BigInteger getX() {
		return x_;
	}

	private BigInteger x_;

	private BigInteger p_;

	private BigInteger q_;

	private BigInteger g_;
}
