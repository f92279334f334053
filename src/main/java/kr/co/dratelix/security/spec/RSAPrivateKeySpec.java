/*
 * Holds an RSA modulus n and private exponent d exactly as passed, with no range or null checks.
 */
package kr.co.dratelix.security.spec;

import java.math.BigInteger;

public class RSAPrivateKeySpec implements KeySpec {
	public RSAPrivateKeySpec(BigInteger modulus, BigInteger privateExponent) {
		n = modulus;
		d = privateExponent;
	}

	public BigInteger getModulus() {
		return n;
	}

	public BigInteger getPrivateExponent() {
		return d;
	}

	private BigInteger n;

	private BigInteger d;
}
