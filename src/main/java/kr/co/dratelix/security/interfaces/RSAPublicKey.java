/*
 * Declares an RSA public key as a modulus paired with its public exponent.
 */
package kr.co.dratelix.security.interfaces;

import java.math.BigInteger;

import kr.co.dratelix.security.PublicKey;

public interface RSAPublicKey extends PublicKey {
	BigInteger getModulus();

	BigInteger getPublicExponent();
}
