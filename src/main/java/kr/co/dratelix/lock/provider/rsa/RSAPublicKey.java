/*
 * Holds an RSA public key, the modulus n and exponent e, as X.509 public key info. It is built
 * either from a DER SubjectPublicKeyInfo, which the superclass constructor decodes through decode,
 * or from n and e, where toAsn1 builds the inner SEQUENCE {n, e}, sets the rsaEncryption algorithm
 * and calls createPublicKeyInfo. encode returns that stored inner structure, so each construction
 * path must leave asn1RSAPubKey set.
 */
package kr.co.dratelix.lock.provider.rsa;

import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.lock.x509.X509PublicKeyInfo;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.spec.RSAPublicKeySpec;

/**
 * RSA 공개키
 */
public class RSAPublicKey extends X509PublicKeyInfo
    implements kr.co.dratelix.security.interfaces.RSAPublicKey, RSAKey, Serializable {

  private static final long serialVersionUID = 2463716209146785193L;

  // No initialisers: the superclass constructor decodes into these fields before they would run.
  private BigInteger modulus;							// 모듈러스(N)
  private BigInteger publicExponent;			// 공개 지수(e)
  /**
   * Inner SEQUENCE {n, e} that encode writes out; being transient, a serialized form keeps only n
   * and e.
   */
  private transient ASN1Info asn1RSAPubKey;

  /**
   * 생성자
   * 
   * @param key DER 인코딩된 SubjectPublicKeyInfo
   * 
   * @throws InvalidKeyException
   */
  public RSAPublicKey(byte[] key) throws InvalidKeyException {
    super(key);
  }

  public RSAPublicKey(BigInteger n, BigInteger e) {
    modulus = n;
    publicExponent = e;
    // Runs only after both fields are set, since it encodes them.
    toAsn1();
  }

  public RSAPublicKey(RSAPublicKeySpec spec) {
    this(spec.getModulus(), spec.getPublicExponent());
  }

  public RSAPublicKey(kr.co.dratelix.security.interfaces.RSAPublicKey key) {
    this(key.getModulus(), key.getPublicExponent());
  }

  /**
   * RSA 공개키를 이용하여 암복호화를 수행한다.(공개 지수로 승산한다.)
   * 
   * @param message 메세지
   * @return 암복호화된 메세지
   */
  public BigInteger crypt(BigInteger message) {
    // Computes message^e mod n; with e = 3, n = 33 and message 4, 4^3 = 64 and 64 mod 33 gives 31.
    return message.modPow(publicExponent, modulus);
  }

  /**
   * RSA 공개키의 내부 구조(SEQUENCE { n, e })를 추출한다.
   */
  protected void decode(byte[] key) throws InvalidKeyException {
    try {
      asn1RSAPubKey = new ASN1Info(key);
      modulus = (BigInteger) asn1RSAPubKey.getComponentAt(0).getValue();
      publicExponent = (BigInteger) asn1RSAPubKey.getComponentAt(1).getValue();
    } catch (Exception e) {
      // Any failure, such as a missing component or a value that is not a BigInteger, becomes
      // InvalidKeyException.
      throw new InvalidKeyException("RSA 공개키가 아닙니다: " + e.toString());
    }
  }

  protected byte[] encode() {
    return asn1RSAPubKey.toByteArray();
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public BigInteger getModulus() {
    return modulus;
  }

  public BigInteger getPublicExponent() {
    return publicExponent;
  }

  public int hashCode() {
    // Keys with equal n and e give equal hashes.
    return modulus.hashCode() ^ publicExponent.hashCode();
  }

  /**
   * RSA 공개키와 관련된 ASN.1 객체를 생성한다.
   */
  private void toAsn1() {
    try {
      SEQUENCE sequence = new SEQUENCE();
      sequence.addComponent(new INTEGER(modulus));
      sequence.addComponent(new INTEGER(publicExponent));
      asn1RSAPubKey = new ASN1Info(sequence);
    } catch (ASN1Exception ex) {
      // Wraps the checked ASN1Exception so the constructors declare no exception.
      throw new JlockErrorException(ex);
    }
    // A clone, so this key does not hold the shared rsaEncryption constant itself.
    publicKeyAlgorithm = (AlgorithmID) AlgorithmID.rsaEncryption.clone();
    createPublicKeyInfo();
  }
}
