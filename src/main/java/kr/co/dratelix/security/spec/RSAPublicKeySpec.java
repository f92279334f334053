/*
 * Holds an RSA modulus n and public exponent e exactly as passed, with no range or null checks.
 */
package kr.co.dratelix.security.spec;

import java.math.BigInteger;

public class RSAPublicKeySpec implements KeySpec {

	public RSAPublicKeySpec(BigInteger modulus, BigInteger publicExponent) {
		n = modulus;
		e = publicExponent;
	}

	public BigInteger getModulus() {
		return n;
	}

	public BigInteger getPublicExponent() {
		return e;
	}

	private BigInteger n;

	private BigInteger e;
}
