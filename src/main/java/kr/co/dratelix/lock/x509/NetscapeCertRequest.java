/*
 * Treats a signed public-key-and-challenge structure as a certificate request, parsed once into an
 * ASN1Info when constructed. getPublicKey reads the subject key from inside the signed part.
 * verify checks the signature over that signed part using this same embedded key, so the request
 * is checked against the key it carries.
 */
package kr.co.dratelix.lock.x509;

import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.pkcs.CertificateRequest;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.Signature;
import kr.co.dratelix.security.SignatureException;

public class NetscapeCertRequest implements CertificateRequest {
	/**
	 * Component 0 is the signed public key and challenge, component 1 the signature algorithm, and
	 * component 2 the signature bits.
	 */
	private ASN1Info signedPublicKeyAndChallenge;

	public NetscapeCertRequest(byte[] arr) throws ASN1Exception {
		signedPublicKeyAndChallenge = new ASN1Info(arr);
	}

	public NetscapeCertRequest(InputStream is) throws IOException,
			ASN1Exception {
		signedPublicKeyAndChallenge = new ASN1Info(is);
	}

	public PublicKey getPublicKey() throws InvalidKeyException {
		try {
			// The first element of the signed part holds the subject public key info. ASN.1 errors
			// are rethrown as InvalidKeyException.
			return X509PublicKeyInfo.getPublicKey(signedPublicKeyAndChallenge
					.getComponentAt(0).getComponentAt(0));
		} catch (ASN1Exception e) {
			throw new InvalidKeyException("공개키를 생성할 수 없습니다: " + e.toString());
		}
	}

	public boolean verify() throws SignatureException {
		try {
			ASN1Info publicKeyAndChallenge = new ASN1Info(
					signedPublicKeyAndChallenge.getComponentAt(0));
			AlgorithmID signatureAlgorithm = new AlgorithmID(	signedPublicKeyAndChallenge.getComponentAt(1));
			Signature sigAlg = (Signature) signatureAlgorithm.getInstance();
			ASN1 signature = signedPublicKeyAndChallenge.getComponentAt(2);
			byte[] sigBytes = (byte[]) signature.getValue();
			sigAlg.initVerify(getPublicKey());
			// The signed data is the re-encoded first component, so a match depends on that
			// encoding equalling the bytes the signer hashed.
			sigAlg.update(publicKeyAndChallenge.toByteArray());
			return sigAlg.verify(sigBytes);
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		}
	}
}
