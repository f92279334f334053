/*
 * Holds a private key, plain or encrypted, together with its certificate chain, and reads and
 * writes both as one stream. The parsing constructor reads one ASN.1 key structure first and then
 * reads certificates until little input remains. decrypt and encrypt swap the held key between a
 * PKCS8EncPrivateKeyInfo and a plain key. isEncrypted tells which form is held by checking its
 * type. writeTo emits the key and then each certificate, as raw DER or as PEM text.
 */
package kr.co.dratelix.lock.x509;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.pkcs.PKCS8EncPrivateKeyInfo;
import kr.co.dratelix.lock.pkcs.PKCS8PrivateKeyInfo;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.cert.CertificateException;

public class KeyAndCertificate {

	private X509Certificate certificateChain[];
	private PrivateKey privKey;
	/**
	 * Format code for raw DER output in writeTo; any other value gives PEM.
	 */
	private final static int DER = 1;
	
	public KeyAndCertificate(byte bytes[]) throws IOException {
		this(new ByteArrayInputStream(bytes), true);
	}

	public KeyAndCertificate(InputStream in) throws IOException {
		// Buffers the whole stream into bytes first, because the parsing loop uses available() to
		// judge what remains, and an in-memory stream reports that exactly.
		this(JlockUtil.readStream(in));
	}

	private KeyAndCertificate(InputStream in, boolean flag) throws IOException {
		try {
			ASN1 asn1KeyCerts = (new ASN1Info(in)).toASN1();
			// A PKCS#8 encrypted key is a pair of algorithm and encrypted data, so exactly two
			// components is read as encrypted. Any other count is parsed as a plain PKCS#8 key.
			if (asn1KeyCerts.countComponents() == 2)
				privKey = new PKCS8EncPrivateKeyInfo(asn1KeyCerts);
			else
				privKey = PKCS8PrivateKeyInfo.getPrivateKey(asn1KeyCerts);
		} catch (InvalidKeyException e1) {
			throw new IOException("비밀키를 복호화할 수 없습니다: " + e1.toString());
		} catch (ASN1Exception e2) {
			throw new IOException("비밀키를 복호화할 수 없습니다: " + e2.toString());
		}
		Vector certChainVec = new Vector();
		// Reads certificates only while more than ten bytes remain, so a trailing fragment of ten
		// bytes or fewer is ignored. Input holding only a key gives an empty chain.
		while (in.available() > 10)
			try {
				certChainVec.addElement(new X509Certificate(in));
			} catch (CertificateException e3) {
				throw new IOException("인증서를 복호화할 수 없습니다: " + e3.toString());
			}
		certificateChain = new X509Certificate[certChainVec.size()];
		certChainVec.copyInto(certificateChain);
		// Closes the input, including the file stream opened by the file-name constructor.
		in.close();
	}

	public KeyAndCertificate(String fileName) throws IOException {
		this(new FileInputStream(fileName), true);
	}

	/**
	 * Stores the array reference itself, so later changes to the caller's array show through
	 * getCertChain.
	 */
	public KeyAndCertificate(PrivateKey privateKey,	X509Certificate[] certChain) {
		privKey = privateKey;
		certificateChain = certChain;
	}

	/**
	 * On success the held key is replaced by its decrypted form, so isEncrypted turns false and
	 * later calls need no password. A missing algorithm is rethrown. Any other failure returns
	 * null and leaves the key encrypted. A key that is already plain is returned unchanged.
	 */
	public PrivateKey decrypt(char[] password) throws NoSuchAlgorithmException {
		if (isEncrypted()) {
			try {
				PKCS8EncPrivateKeyInfo encPrivKey = (PKCS8EncPrivateKeyInfo) privKey;
				privKey = encPrivKey.decrypt(password);
			} catch (NoSuchAlgorithmException e1) {
				throw e1;
			} catch (Throwable e2) {
				return null;
			}
		}
		return privKey;
	}

	public void encrypt(char[] password, AlgorithmID encAlgorithm,
			SecureRandom random) throws NoSuchAlgorithmException {
		// A key that is already encrypted is left alone, so a second call does not nest the
		// encryption.
		if (isEncrypted())
			return;
		PKCS8EncPrivateKeyInfo encPrivKey = new PKCS8EncPrivateKeyInfo(
				privKey);
		// A null algorithm defaults to PBE with SHA and three-key Triple DES in CBC mode. A null
		// random defaults to the library's default generator.
		if (encAlgorithm == null)
			encAlgorithm = AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC;
		if (random == null)
			random = BaseSecureRandom.getDefault();
		encPrivKey.encrypt(password, encAlgorithm, random);
		privKey = encPrivKey;
	}

	public X509Certificate[] getCertChain() {
		return certificateChain;
	}

	public PrivateKey getPrivateKey() {
		return privKey;
	}

	public boolean isEncrypted() {
		return privKey instanceof PKCS8EncPrivateKeyInfo;
	}

	public void saveTo(String fileName, int format) throws IOException {
		writeTo(new FileOutputStream(fileName), format);
	}

	/**
	 * Writes the key, then every certificate in chain order, then closes the stream even when the
	 * caller supplied it. Output in the DER format has the layout the parsing constructor reads.
	 */
	public void writeTo(OutputStream os, int format) throws IOException {
		if (format == DER) {
			os.write(privKey.getEncoded());
			for (int j = 0; j < certificateChain.length; j++)
				certificateChain[j].writeTo(os);
		} else {
			os.write(JlockUtil.toPem(privKey).getBytes());
			for (int k = 0; k < certificateChain.length; k++)
				os.write(JlockUtil.toPem(certificateChain[k]).getBytes());
		}
		os.close();
	}
}
