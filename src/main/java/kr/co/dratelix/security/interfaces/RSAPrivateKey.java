/*
 * Declares an RSA private key as a modulus paired with its private exponent.
 */
package kr.co.dratelix.security.interfaces;

import java.math.BigInteger;

import kr.co.dratelix.security.PrivateKey;

public interface RSAPrivateKey extends PrivateKey {
	BigInteger getModulus();

	BigInteger getPrivateExponent();
}
