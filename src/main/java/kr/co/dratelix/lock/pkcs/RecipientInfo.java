/*
 * Holds one recipient's entry: the recipient certificate's issuer and serial number, the
 * key-encryption algorithm and the encrypted content key. On the sender side it is built from a
 * certificate, and encryptKey stores the RSA-encrypted bytes of the content key for toASN1 to
 * emit. On the receiver side decode fills the four fields, and decryptKey RSA-decrypts the stored
 * bytes with a private key into a secret key. Both directions obtain an "RSA" cipher from the
 * JLOCK provider. The keyEncAlgorithm field is only encoded and printed.
 */
package kr.co.dratelix.lock.pkcs;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.GeneralSecurityException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;

/**
 * PKCS #7 수취자 정보: 내용 암호화 키를 수취자의 RSA 공개키로 암호화한 것.
 * <pre>
 * RecipientInfo ::= SEQUENCE {
 *   version Version,
 *   issuerAndSerialNumber IssuerAndSerialNumber,
 *   keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *   encryptedKey EncryptedKey }
 * </pre>
 */
public class RecipientInfo implements ASN1Structure {

    /**
     * Version defaults to 0 for new entries. decode replaces it with the value read.
     */
    private int version = 0;
    private IssuerAndSerialNumber issuerAndSerialNo;
    /**
     * Defaults to rsaEncryption for new entries. decode overwrites it with the algorithm read.
     */
    private AlgorithmID keyEncAlgorithm = AlgorithmID.rsaEncryption;
    /**
     * Stays null until encryptKey or decode sets it. toASN1 writes it as the OCTET STRING.
     */
    private byte[] encryptedKey;
    /** 수취자의 공개키 (생성할 때만) */
    private PublicKey publicKey;

    /** 디코딩용 생성자 */
    public RecipientInfo() {
    }

    /**
     * @param cert 수취자의 인증서 (RSA 공개키)
     */
    public RecipientInfo(X509Certificate cert) {
        // The issuer and serial number identify which certificate, and so which private key, the
        // receiver must use.
        issuerAndSerialNo = new IssuerAndSerialNumber(cert);
        // Only this constructor sets the public key. An entry made by decode has none and is meant
        // for decryptKey.
        publicKey = cert.getPublicKey();
    }

    public void decode(ASN1 asn1) throws ASN1Exception {
        try {
            // Component 0 is expected to hold a BigInteger value. A cast failure or a missing
            // component is caught below and becomes an ASN1Exception.
            version = ((BigInteger) asn1.getComponentAt(0).getValue()).intValue();
            issuerAndSerialNo = new IssuerAndSerialNumber(asn1.getComponentAt(1));
            keyEncAlgorithm = new AlgorithmID(asn1.getComponentAt(2));
            encryptedKey = ((OctetString) asn1.getComponentAt(3)).toByteArray();
        } catch (ASN1Exception e) {
            // ASN1Exceptions from the nested parsers are rethrown unchanged, so their messages are
            // not wrapped twice.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a ClassCastException when component 3 is not an
            // OctetString, is reported as an ASN1Exception.
            throw new ASN1Exception(e.toString());
        }
    }

    public ASN1 toASN1() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(version));
        seq.addComponent(issuerAndSerialNo.toASN1());
        seq.addComponent(keyEncAlgorithm.toASN1());
        seq.addComponent(new OctetString(encryptedKey));
        return seq;
    }

    /**
     * A missing JLOCK provider is reported as NoSuchAlgorithmException, so callers handle one
     * exception type for an unusable cipher.
     */
    private static Cipher rsa() throws NoSuchAlgorithmException, GeneralSecurityException {
        try {
            return Cipher.getInstance("RSA", "JLOCK");
        } catch (NoSuchProviderException e) {
            throw new NoSuchAlgorithmException("J/LOCK 제공자가 지원되지 않습니다.");
        }
    }

    /**
     * 내용 암호화 키를 수취자의 공개키로 암호화해 둔다.
     */
    public void encryptKey(SecretKey key) throws PKCSException {
        try {
            Cipher c = rsa();
            c.init(Cipher.ENCRYPT_MODE, publicKey);
            // The raw encoded bytes of the content key are encrypted and replace any earlier
            // encryptedKey. Every exception is wrapped as PKCSException.
            encryptedKey = c.doFinal(key.getEncoded());
        } catch (Exception e) {
            throw new PKCSException("내용 암호화 키를 암호화할 수 없습니다: " + e.getMessage());
        }
    }

    /**
     * 수취자의 개인키로 내용 암호화 키를 복호화한다.
     */
    public SecretKey decryptKey(PrivateKey key) throws PKCSException, NoSuchAlgorithmException, InvalidKeyException {
        try {
            Cipher c = rsa();
            c.init(Cipher.DECRYPT_MODE, key);
            // The decrypted bytes become the content key as a RawSecretKey. Nothing here checks
            // their length.
            return new RawSecretKey(c.doFinal(encryptedKey), "RAW");
        } catch (InvalidKeyException e) {
            // InvalidKeyException is caught first so it reaches the caller as-is, separate from
            // the other failures wrapped below.
            throw e;
        } catch (GeneralSecurityException e) {
            throw new PKCSException("내용 암호화 키를 복호화할 수 없습니다: " + e.getMessage());
        }
    }

    /** @return 수취자 인증서의 발급자와 일련번호 */
    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNo;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: " + version + "\n");
        // The issuer and serial number contribute their own toString text.
        sb.append(issuerAndSerialNo);
        sb.append("키 암호화 알고리즘: " + keyEncAlgorithm.getName() + "\n");
        if (encryptedKey != null)
            sb.append("암호화된 키: " + encryptedKey.length + " 바이트 [" + JlockUtil.toString(encryptedKey, 0, 5) + "...]\n");
        return sb.toString();
    }
}
