/*
 * Declares read access to the three DSA domain values p, q and g.
 */
package kr.co.dratelix.security.interfaces;

import java.math.BigInteger;

public interface DSAParams {
	BigInteger getG();

	BigInteger getP();

	BigInteger getQ();
}
