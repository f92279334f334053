/*
 * Extends the modulus and private exponent spec with the public exponent, both primes, the two
 * prime exponents and the CRT coefficient, each stored as passed.
 */
package kr.co.dratelix.security.spec;

import java.math.BigInteger;

public class RSAPrivateCrtKeySpec extends RSAPrivateKeySpec {
	public RSAPrivateCrtKeySpec(BigInteger modulus,
			BigInteger publicExponent, BigInteger privateExponent,
			BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP,
			BigInteger primeExponentQ, BigInteger crtCoefficient) {
		// The modulus and private exponent go to the parent, so getModulus and getPrivateExponent
		// are served by RSAPrivateKeySpec.
		super(modulus, privateExponent);
		e = publicExponent;
		p = primeP;
		q = primeQ;
		ep = primeExponentP;
		eq = primeExponentQ;
		u = crtCoefficient;
	}

	public BigInteger getCrtCoefficient() {
		return u;
	}

	public BigInteger getPrimeExponentP() {
		return ep;
	}

	public BigInteger getPrimeExponentQ() {
		return eq;
	}

	public BigInteger getPrimeP() {
		return p;
	}

	public BigInteger getPrimeQ() {
		return q;
	}

	public BigInteger getPublicExponent() {
		return e;
	}

	private BigInteger e;

	private BigInteger p;

	private BigInteger q;

	private BigInteger ep;

	private BigInteger eq;

	private BigInteger u;
}
