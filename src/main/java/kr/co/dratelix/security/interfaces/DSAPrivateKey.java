/*
 * Combines DSA parameters with the private key contract and exposes the private value x.
 */
package kr.co.dratelix.security.interfaces;

import java.math.BigInteger;

import kr.co.dratelix.security.PrivateKey;

public interface DSAPrivateKey extends DSAKey, PrivateKey {
	BigInteger getX();

}
