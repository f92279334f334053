/*
 * Holds a password character array and returns that same array reference from getPassword.
 */
package kr.co.dratelix.javax.crypto.spec;

import kr.co.dratelix.security.spec.KeySpec;

public class PBEKeySpec implements KeySpec {

	private char[] password_;

	public PBEKeySpec(char[] password) {
		password_ = password;
	}

	public char[] getPassword() {
		return password_;
	}
}
