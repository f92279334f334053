package kr.co.dratelix.security;

/**
 * Thrown for an invalid key: wrong encoding, length or type.
 */
public class InvalidKeyException extends GeneralSecurityException {
	private static final long serialVersionUID = 5698479920593359816L;

	public InvalidKeyException() {}

	/**
	 * @param msg the exception message
	 */
	public InvalidKeyException(String msg) { super(msg); }
}
