package kr.co.dratelix.security.cert;

/**
 * Thrown when the given date is before the certificate's notBefore.
 */
public class CertificateNotYetValidException extends CertificateException {
	private static final long serialVersionUID = 4355919900041064702L;

	public CertificateNotYetValidException() {}

	/**
	 * @param msg the exception message
	 */
	public CertificateNotYetValidException(String msg) { super(msg); }
}
