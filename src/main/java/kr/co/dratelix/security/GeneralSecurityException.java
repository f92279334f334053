package kr.co.dratelix.security;

/**
 * The base of the security exceptions.
 */
public class GeneralSecurityException extends Exception {
	private static final long serialVersionUID = 894798122053539237L;

	public GeneralSecurityException() {}

	/**
	 * @param msg the exception message
	 */
	public GeneralSecurityException(String msg) { super(msg); }
}
