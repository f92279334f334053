package kr.co.dratelix.security.interfaces;

import java.math.BigInteger;

/**
 * RSA private key with the Chinese Remainder Theorem values.
 */
public interface RSAPrivateCrtKey extends RSAPrivateKey {
	BigInteger getPublicExponent();

	BigInteger getPrimeP();

	BigInteger getPrimeQ();

	BigInteger getPrimeExponentP();

	BigInteger getPrimeExponentQ();

	BigInteger getCrtCoefficient();
}
