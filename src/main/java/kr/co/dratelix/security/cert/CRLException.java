package kr.co.dratelix.security.cert;

import kr.co.dratelix.security.GeneralSecurityException;

/**
 * Thrown for a problem with a certificate revocation list.
 */
public class CRLException extends GeneralSecurityException {
	private static final long serialVersionUID = -6694728944094197147L;

	public CRLException() {}

	/**
	 * @param msg the exception message
	 */
	public CRLException(String msg) { super(msg); }
}
