package kr.co.dratelix.security.cert;

import java.math.BigInteger;
import java.util.Date;

import kr.co.dratelix.security.Principal;

/**
 * An X.509 certificate.
 */
public abstract class X509Certificate extends Certificate {

	protected X509Certificate() {
		super("X.509");
	}

	/** Checks that the certificate is valid now. */
	public abstract void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException;

	/** Checks that the certificate is valid at the given date. */
	public abstract void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException;

	/** @return the issuer's distinguished name */
	public abstract Principal getIssuerDN();

	/** @return the subject's distinguished name */
	public abstract Principal getSubjectDN();

	/** @return the serial number */
	public abstract BigInteger getSerialNumber();
}
