package kr.co.dratelix.security.cert;

/**
 * Thrown when a certificate cannot be encoded.
 */
public class CertificateEncodingException extends CertificateException {
	private static final long serialVersionUID = 6219492851589449162L;

	public CertificateEncodingException() {}

	/**
	 * @param msg the exception message
	 */
	public CertificateEncodingException(String msg) { super(msg); }
}
