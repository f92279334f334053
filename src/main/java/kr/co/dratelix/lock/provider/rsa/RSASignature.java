/*
 * Produces and checks PKCS #1 v1.5 RSA signatures over a digest that a subclass supplies. Data
 * passed to engineUpdate goes into the shared hash. engineSign wraps the finished digest with the
 * algorithm ID in an ASN.1 SEQUENCE and encrypts its bytes with the private key. engineVerify
 * decrypts the signature with the public key and compares the result with the same SEQUENCE
 * rebuilt locally. engineInitSign or engineInitVerify must run before the matching finish call, so
 * that the key field it needs is set.
 */
package kr.co.dratelix.lock.provider.rsa;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.InvalidParameterException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.Signature;
import kr.co.dratelix.security.SignatureException;

/**
 * PKCS #1.5 서명 생성/검증을 지원하는 추상클래스.
 */
public abstract class RSASignature extends Signature {

  /**
   * Subclasses must assign this in their constructor, as SHA1withRSA does with SHA1; engineUpdate
   * and both finishing methods read it.
   */
  protected MessageDigest hash;

  /**
   * Becomes the first component of the signed SEQUENCE, so signer and verifier must use the same
   * ID for verification to succeed.
   */
  private AlgorithmID algorithmID;
  private RSAPublicKey rsaPubKey;
  private RSAPrivateKey rsaPrivKey;


  private RSASignature() {
    super("RSA Signature");
  }

  protected RSASignature(AlgorithmID algorithm) {
    super(algorithm.getName() + "/RSA");
    algorithmID = algorithm;
  }

  protected Object engineGetParameter(String param) throws InvalidParameterException {
    throw new InvalidParameterException("부적당한 매개변수입니다.");
  }

  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    // Rebuilds the key from its encoded bytes, so any PrivateKey whose encoding RSAPrivateKey can
    // parse is accepted.
    rsaPrivKey = new RSAPrivateKey(privateKey.getEncoded());
  }

  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
    rsaPubKey = new RSAPublicKey(publicKey.getEncoded());
  }

  protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
    throw new InvalidParameterException("부적당한 매개변수입니다.");
  }

  /**
   * PKCS #1.5 타입의 전자서명을 생성.
   * @return PKCS #1.5 타입의 전자서명값
   * @exception SignatureException 전자서명 처리 중 오류 발생.
   */
  protected byte[] engineSign() throws SignatureException {
    byte[] digest, signature;

    if (hash == null)
      throw new SignatureException("내부 오류 발생!");

    digest = hash.digest();
    SEQUENCE seq = new SEQUENCE();

    // The DER bytes of SEQUENCE { algorithm ID, OCTET STRING digest } are what gets padded and
    // encrypted.
    seq.addComponent(algorithmID.toASN1());
    seq.addComponent(new OctetString(digest));

    try {
      Cipher cipher = Cipher.getInstance("RSA/1/PKCS1Padding", "JLOCK");
      // 1: 암호화 모드
      cipher.init(Cipher.ENCRYPT_MODE, rsaPrivKey);
      signature = cipher.doFinal(new ASN1Info(seq).toByteArray());
    } catch (Exception e) {
      throw new SignatureException("암호화 오류: " + e.toString());
    }

    return signature;
  }

  protected void engineUpdate(byte b[], int off, int len) throws SignatureException {
    hash.update(b, off, len);
  }

  protected void engineUpdate(byte b) throws SignatureException {
    hash.update(b);
  }

  /**
   * PKCS #1.5 타입의 전자서명값이 올바른 값인지 검사.
   * @param sigBytes PKCS #1.5 타입의 전자서명값
   * @return <code>true</code> if 올바른 전자서명값, 그렇지 않으면 <code>false</code>
   * @exception SignatureException 암호 처리 중 오류 발생.
   */
  protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
    byte[] digest = hash.digest(), decSig;

    try {
      Cipher cipher = Cipher.getInstance("RSA/1/PKCS1Padding", "JLOCK");
      // 2: 복호화 모드
      cipher.init(Cipher.DECRYPT_MODE, rsaPubKey);
      decSig = cipher.doFinal(sigBytes);
    } catch (Exception e) {
      throw new SignatureException("복호화 오류: " + e.toString());
    }

    byte[] expected;

    try {
      SEQUENCE seq = new SEQUENCE();
      seq.addComponent(algorithmID.toASN1());
      seq.addComponent(new OctetString(digest));
      // Built exactly as in engineSign, so a valid signature decrypts to these same bytes.
      expected = new ASN1Info(seq).toByteArray();
    } catch (ASN1Exception e) {
      throw new SignatureException(e.toString());
    }

    if (decSig == null || expected.length != decSig.length)
      return false;

    int diff = 0;
    for (int i = 0; i < expected.length; i++) {
      // Every byte is checked without stopping early; bytes 0x30 and 0x31 give diff 0x01, so the
      // result is false.
      diff |= expected[i] ^ decSig[i];
    }

    return diff == 0;
  }

}
