package kr.co.dratelix.security;

/**
 * This is a runtime exception for provider errors.
 */
public class ProviderException extends RuntimeException
{
	private static final long serialVersionUID = -2883071515431604276L;

	/**
	 * This exception is unchecked, so provider code can throw it from methods that declare no
	 * exceptions. The message stays null here.
	 */
	public ProviderException () {}

	/**
	 * Constructs a ProviderException with the specified
	 * detail message.  A detail message is a String that explains the
	 * reason for the exception.
	 * @param msg	the detail message.
	 */
	public ProviderException (String msg) { super(msg); }
}
