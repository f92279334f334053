/*
 * A security exception type for key spec problems, built with or without a message for
 * GeneralSecurityException.
 */
package kr.co.dratelix.security.spec;

import kr.co.dratelix.security.GeneralSecurityException;

public class InvalidKeySpecException extends GeneralSecurityException {

	private static final long serialVersionUID = -8623438050872480678L;

	public InvalidKeySpecException() {
	}

	public InvalidKeySpecException(String msg) {
		super(msg);
	}
}
