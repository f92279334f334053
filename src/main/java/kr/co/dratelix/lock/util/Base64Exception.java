package kr.co.dratelix.lock.util;

import java.io.IOException;

/**
 * Base64 decoding error.
 */
public class Base64Exception extends IOException {
	private static final long serialVersionUID = 825914696659322341L;

	/**
	 * @param e
	 *          error message
	 */
	public Base64Exception(String e) {
		// It extends IOException, so callers catching IOException also get decoding errors.
		super(e);
	}
}
