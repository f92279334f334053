package kr.co.dratelix.security;

/**
 * Thrown for invalid or unsuitable algorithm parameters.
 */
public class InvalidAlgorithmParameterException extends GeneralSecurityException {
	private static final long serialVersionUID = 2864672297499471472L;

	public InvalidAlgorithmParameterException() {}

	/**
	 * @param msg the exception message
	 */
	public InvalidAlgorithmParameterException(String msg) { super(msg); }
}
