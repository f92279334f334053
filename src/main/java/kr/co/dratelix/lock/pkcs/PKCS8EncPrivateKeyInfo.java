package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.Serializable;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.spec.PBEParameterSpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.provider.key.PBEKey;
import kr.co.dratelix.lock.provider.key.PBEKeyBMP;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.GeneralSecurityException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.SecureRandom;

/**
 * PKCS #8 암호화된 비밀키 정보(EncryptedPrivateKeyInfo).
 * <pre>
 * EncryptedPrivateKeyInfo ::= SEQUENCE {
 *   encryptionAlgorithm AlgorithmIdentifier,
 *   encryptedData OCTET STRING }
 * </pre>
 * 암복호화는 JLOCK의 PBE 암호를 쓴다. PKCS #12 PBE 알고리즘(1.2.840.113549.1.12.1.x)은 BMP 패스워드
 * 키(PBEKeyBMP)를, 그 밖의 (SEED) PBE 알고리즘은 PBEKey를 쓴다.
 */
public class PKCS8EncPrivateKeyInfo implements PrivateKey, ASN1Structure, Serializable {

	private static final long serialVersionUID = 4127563840123409261L;

	/** 반복 횟수를 주지 않는 encrypt의 반복 횟수 */
	private static final int DEFAULT_ITERATIONS = 2048;

	private static final String PKCS12_PBE = "1.2.840.113549.1.12.1.";

	private AlgorithmID encryptionAlgorithm;
	private byte[] encryptedData;
	/** 평문 비밀키: 생성자로 받았거나 decrypt로 얻은 것 */
	private PrivateKey privateKey;

	/**
	 * @param asn1 EncryptedPrivateKeyInfo 구조
	 * @exception InvalidKeyException 구조가 올바르지 않은 경우
	 */
	public PKCS8EncPrivateKeyInfo(ASN1 asn1) throws InvalidKeyException {
		try {
			decode(asn1);
		} catch (ASN1Exception e) {
			throw new InvalidKeyException("암호화된 비밀키 정보가 아닙니다: " + e.getMessage());
		}
	}

	/**
	 * @param der DER 인코딩된 EncryptedPrivateKeyInfo
	 * @exception InvalidKeyException 구조가 올바르지 않은 경우
	 */
	public PKCS8EncPrivateKeyInfo(byte[] der) throws InvalidKeyException {
		try {
			decode(DERCoder.decode(der));
		} catch (ASN1Exception e) {
			throw new InvalidKeyException("암호화된 비밀키 정보가 아닙니다: " + e.getMessage());
		}
	}

	/**
	 * 나중에 encrypt로 암호화할 평문 비밀키로 만든다.
	 * @param privateKey 비밀키
	 */
	public PKCS8EncPrivateKeyInfo(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public void decode(ASN1 asn1) throws ASN1Exception {
		if (asn1.countComponents() != 2)
			throw new ASN1Exception("EncryptedPrivateKeyInfo는 두 개의 구성요소를 가져야 합니다.");
		encryptionAlgorithm = new AlgorithmID(asn1.getComponentAt(0));
		try {
			encryptedData = ((OctetString) asn1.getComponentAt(1)).toByteArray();
		} catch (IOException e) {
			throw new ASN1Exception(e.getMessage());
		} catch (ClassCastException e) {
			throw new ASN1Exception("암호화된 데이터는 OCTET STRING이어야 합니다.");
		}
	}

	private static Key passwordKey(AlgorithmID algorithm, char[] password) {
		return algorithm.getOID().startsWith(PKCS12_PBE) ? (Key) new PBEKeyBMP(password)
				: (Key) new PBEKey(password);
	}

	private static Cipher cipher(AlgorithmID algorithm) throws NoSuchAlgorithmException, GeneralSecurityException {
		try {
			return Cipher.getInstance(algorithm.getImplementationName(), "JLOCK");
		} catch (NoSuchProviderException e) {
			throw new NoSuchAlgorithmException("J/LOCK 제공자가 지원되지 않습니다.");
		}
	}

	/**
	 * 패스워드로 복호화한다.
	 * @param password 패스워드
	 * @return 복호화된 비밀키
	 * @exception GeneralSecurityException 패스워드가 틀리는 등 복호화할 수 없는 경우
	 */
	public PrivateKey decrypt(char[] password) throws NoSuchAlgorithmException, GeneralSecurityException {
		Cipher c = cipher(encryptionAlgorithm);
		c.init(Cipher.DECRYPT_MODE, passwordKey(encryptionAlgorithm, password),
				encryptionAlgorithm.getParameters("PBE"));
		privateKey = PKCS8PrivateKeyInfo.getPrivateKey(c.doFinal(encryptedData));
		return privateKey;
	}

	/**
	 * 반복 횟수 2048로 암호화한다.
	 * @see #encrypt(char[], int, AlgorithmID, SecureRandom)
	 */
	public void encrypt(char[] password, AlgorithmID algorithm, SecureRandom random)
			throws NoSuchAlgorithmException {
		encrypt(password, DEFAULT_ITERATIONS, algorithm, random);
	}

	/**
	 * 평문 비밀키를 PBE 알고리즘으로 암호화한다. 8 바이트의 첨가문(salt)은 난수로 만든다.
	 * @param password 패스워드
	 * @param iterationCount 반복 횟수
	 * @param algorithm PBE 알고리즘 (예: AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC)
	 * @param random 난수 생성기 (null이면 기본 난수 생성기)
	 */
	public void encrypt(char[] password, int iterationCount, AlgorithmID algorithm, SecureRandom random)
			throws NoSuchAlgorithmException {
		byte[] salt = new byte[8];
		(random != null ? random : BaseSecureRandom.getDefault()).nextBytes(salt);
		try {
			Cipher c = cipher(algorithm);
			c.init(Cipher.ENCRYPT_MODE, passwordKey(algorithm, password), new PBEParameterSpec(salt, iterationCount), random);
			encryptedData = c.doFinal(privateKey.getEncoded());
			encryptionAlgorithm = (AlgorithmID) algorithm.clone();
			encryptionAlgorithm.setParameters(c.getParameters());
		} catch (GeneralSecurityException e) {
			throw new JlockErrorException("비밀키 암호화 오류: " + e.getMessage(), e);
		}
	}

	public ASN1 toASN1() {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(encryptionAlgorithm.toASN1());
		seq.addComponent(new OctetString(encryptedData));
		return seq;
	}

	/** @return DER 인코딩된 EncryptedPrivateKeyInfo */
	public byte[] getEncoded() {
		return DERCoder.encode(toASN1());
	}

	/** @return "ENCRYPTED" (PEM 레이블 "ENCRYPTED PRIVATE KEY"에 쓰인다) */
	public String getAlgorithm() {
		return "ENCRYPTED";
	}

	public String getFormat() {
		return "PKCS#8";
	}
}
