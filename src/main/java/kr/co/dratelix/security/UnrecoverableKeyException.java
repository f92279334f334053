package kr.co.dratelix.security;

/**
 * Thrown when a key in a key store cannot be recovered.
 */
public class UnrecoverableKeyException extends GeneralSecurityException {
	private static final long serialVersionUID = 7275063078190151277L;

	public UnrecoverableKeyException() {}

	/**
	 * @param msg the exception message
	 */
	public UnrecoverableKeyException(String msg) { super(msg); }
}
