/*
 * Declares two setup paths for DSA key pair generation: from a modulus length and a flag, or from
 * given parameters, each also taking a random source.
 */
package kr.co.dratelix.security.interfaces;

import kr.co.dratelix.security.InvalidParameterException;
import kr.co.dratelix.security.SecureRandom;

public interface DSAKeyPairGenerator {
	void initialize(int modlen, boolean genParams, SecureRandom random)
			throws InvalidParameterException;

	void initialize(DSAParams params, SecureRandom random)
			throws InvalidParameterException;
}
