package kr.co.dratelix.security;

/**
 * This exception is thrown when a particular algorithm is requested
 * but is not available for which the request lies.
 */

public class NoSuchAlgorithmException extends Exception
{
	private static final long serialVersionUID = 4408403321132171932L;

	/**
	 * The detail message stays null. Security always uses the message form for its lookup
	 * failures.
	 */
	public NoSuchAlgorithmException() {}

	/** 
	 * Constructs a NoSuchAlgorithmException with the specified
	 * detail message.
	 * @param msg  the exception message
	 */ 
	public NoSuchAlgorithmException(String msg) { super(msg); }
}
