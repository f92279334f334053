package kr.co.dratelix.security;

/**
 * This is the signature exception.
 */

public class SignatureException extends Exception{
	private static final long serialVersionUID = -4372764326930123384L;

	/**
	 * The message stays null. Signature itself always throws the message form.
	 */
	public SignatureException() {}

	/**
	 * Constructs a SignatureException with the specified detail message.
	 * @param msg	the exception message
	 */
	public SignatureException(String msg) {
		super(msg);
	}
}
