package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.security.GeneralSecurityException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;

/**
 * PKCS8 ShroudedKeyBag 객체를 생성한다.
 */
public class PKCS8ShroudedKeyBag extends PKCS12KeyBag {
	private PKCS8EncPrivateKeyInfo encPrivKeyInfo;
	
	/**
	 * Until decode runs, encPrivKeyInfo stays null, so decrypt, encrypt and toASN1 need decode
	 * first.
	 */
	protected PKCS8ShroudedKeyBag() {
		bagId = ObjectID.pkcs12_pkcs8ShroudedKeyBag;
	}
	
	/**
	 * Converts any key bag into a shrouded one; an already shrouded source shares its encrypted
	 * info, otherwise the plain key is wrapped for later encryption.
	 */
	protected PKCS8ShroudedKeyBag(PKCS12KeyBag keyBag) {
		privateKey = keyBag.privateKey;
		friendlyName = keyBag.friendlyName;
		localKeyID = keyBag.localKeyID;
		
		if (keyBag instanceof PKCS8ShroudedKeyBag)
			encPrivKeyInfo = ((PKCS8ShroudedKeyBag)keyBag).encPrivKeyInfo;
		else
			encPrivKeyInfo = new PKCS8EncPrivateKeyInfo(privateKey);
		
		// Set after copying, so the bag id is shrouded whatever the source bag had.
		bagId = ObjectID.pkcs12_pkcs8ShroudedKeyBag;
	}

	/**
	 * {@link #bagvalue}를 디코딩한다.
	 * @param asn1 bagvalue 
	 * @throws ASN1Exception
	 */
	@Override
	public void decode(ASN1 asn1) throws ASN1Exception {
		try {
			encPrivKeyInfo = new PKCS8EncPrivateKeyInfo(asn1);
		} catch (InvalidKeyException e) {
			// Only the message survives; the key error is rethrown as the one exception decode
			// declares.
			throw new ASN1Exception("비밀키 생성 오류: " + e.getMessage());
		}
	}

	/**
	 * {@link #bagvalue}를 복호화한다.
	 * @param password 패스워드
	 * @throws NoSuchAlgorithmException
	 * @throws GeneralSecurityException
	 */
	@Override
	protected void decrypt(char[] password)
			throws NoSuchAlgorithmException, GeneralSecurityException {
		privateKey = encPrivKeyInfo.decrypt(password);
	}

	/**
	 * {@link #bagvalue}를 암호화한다.
	 * @param password 패스워드
	 * @param iterationCount Iteration Count
	 * @param algorithm 암호화 알고리즘
	 * @throws NoSuchAlgorithmException
	 */
	@Override
	protected void encrypt(char[] password, int iterationCount,
			AlgorithmID algorithm) throws NoSuchAlgorithmException {
		encPrivKeyInfo.encrypt(password, iterationCount, algorithm, null);
	}

	/**
	 * {@link #bagvalue} ASN.1 객체를 생성하여 반환한다.
	 * @return ASN.1 객체
	 * @throws ASN1Exception 
	 */
	@Override
	public ASN1 toASN1() throws ASN1Exception {
		return encPrivKeyInfo.toASN1();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PKCS8ShroudedKeyBag: ");
		
		if (privateKey != null)
			sb.append("\n" + super.toString());
		else
			sb.append("아직 복호화되지 않았습니다.\n");
		
		return sb.toString();
	}
}
