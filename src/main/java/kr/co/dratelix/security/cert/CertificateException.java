package kr.co.dratelix.security.cert;

import kr.co.dratelix.security.GeneralSecurityException;

/**
 * Thrown for a problem with a certificate.
 */
public class CertificateException extends GeneralSecurityException {
	private static final long serialVersionUID = 3192535253797119798L;

	public CertificateException() {}

	/**
	 * @param msg the exception message
	 */
	public CertificateException(String msg) { super(msg); }
}
