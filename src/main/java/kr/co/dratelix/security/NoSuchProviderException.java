package kr.co.dratelix.security;

/**
 * This exception is thrown when a particular provider is requested
 * but is not available for which the request lies.
 */
public class NoSuchProviderException extends Exception
{
	private static final long serialVersionUID = -7859442462618696074L;

	 /**
	  * The detail message stays null. Security uses the message form, which names the missing
	  * provider.
	  */
	 public NoSuchProviderException() {}

	/** 
	 * Constructs a NoSuchProviderException with the specified
	 * detail message.
	 * @param msg  the exception message
	 */ 
	public NoSuchProviderException(String msg) { super(msg); }
}
