/*
 * Combines DSA parameters with the public key contract and exposes the public value y.
 */
package kr.co.dratelix.security.interfaces;

import java.math.BigInteger;

import kr.co.dratelix.security.PublicKey;

public interface DSAPublicKey extends DSAKey, PublicKey {
	BigInteger getY();

}
