package kr.co.dratelix.security.cert;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.SignatureException;

/**
 * A certificate of some type, with its encoding, its public key and the check of its signature.
 */
public abstract class Certificate {

	private final String type;

	/** @param type the certificate type, for example "X.509" */
	protected Certificate(String type) {
		this.type = type;
	}

	/** @return the certificate type */
	public final String getType() {
		return type;
	}

	/** @return the encoded form of the certificate */
	public abstract byte[] getEncoded() throws CertificateEncodingException;

	/** @return the public key the certificate holds */
	public abstract PublicKey getPublicKey();

	/** Checks the signature with the given public key. */
	public abstract void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException;

	/** Checks the signature with the given public key, through the named provider's Signature. */
	public abstract void verify(PublicKey key, String sigProvider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException;

	/** @return a readable form of the certificate */
	public abstract String toString();
}
