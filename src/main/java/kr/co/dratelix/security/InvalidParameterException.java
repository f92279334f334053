package kr.co.dratelix.security;

/**
 * Thrown, unchecked, for an invalid parameter passed to a method.
 */
public class InvalidParameterException extends IllegalArgumentException {
	private static final long serialVersionUID = -857968536935667808L;

	public InvalidParameterException() {}

	/**
	 * @param msg the exception message
	 */
	public InvalidParameterException(String msg) { super(msg); }
}
