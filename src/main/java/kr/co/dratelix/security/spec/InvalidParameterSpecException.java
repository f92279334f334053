/*
 * A security exception type for parameter spec problems, built with or without a message for
 * GeneralSecurityException.
 */
package kr.co.dratelix.security.spec;

import kr.co.dratelix.security.GeneralSecurityException;

public class InvalidParameterSpecException extends GeneralSecurityException {

	private static final long serialVersionUID = 4493275598316161383L;

	public InvalidParameterSpecException() {
	}

	public InvalidParameterSpecException(String msg) {
		super(msg);
	}
}
