package kr.co.dratelix.security;

/**
 * This is the general Keystore exception.
 */

public class KeyStoreException extends GeneralSecurityException
{
	private static final long serialVersionUID = 5710636533550981353L;

	/**
	 * The detail message stays null. KeyStore.getInstance(String) throws this form.
	 */
	public KeyStoreException() {}

	/**
	 * Constructs a KeyStoreException with the specified
	 * detail message.
	 * @param msg	the exception message
	 */
	public KeyStoreException(String msg) { super(msg); }
}
