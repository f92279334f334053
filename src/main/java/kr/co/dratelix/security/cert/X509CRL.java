package kr.co.dratelix.security.cert;

/**
 * An X.509 certificate revocation list.
 */
public abstract class X509CRL {

	protected X509CRL() {
	}

	/** @return the encoded form of the list */
	public abstract byte[] getEncoded() throws CRLException;
}
