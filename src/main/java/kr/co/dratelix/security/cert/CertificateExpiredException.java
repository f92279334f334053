package kr.co.dratelix.security.cert;

/**
 * Thrown when the given date is after the certificate's notAfter.
 */
public class CertificateExpiredException extends CertificateException {
	private static final long serialVersionUID = 9071001339691533771L;

	public CertificateExpiredException() {}

	/**
	 * @param msg the exception message
	 */
	public CertificateExpiredException(String msg) { super(msg); }
}
