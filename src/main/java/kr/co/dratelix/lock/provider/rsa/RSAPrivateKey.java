/*
 * Holds an RSA private key as its nine PKCS #1 numbers and keeps an ASN.1 SEQUENCE of them for
 * encode to serialise. Keys come from raw numbers, specs, other key objects, or DER bytes through
 * decode. The numeric, spec and key-object constructors and parse finish with toAsn1, which
 * rebuilds the SEQUENCE from the fields. A key built from n and d alone stores zero for every
 * other number, and crypt then uses a plain modPow. The number constructor and decode swap p and q
 * when p < q and recompute the CRT values, so the CRT path can treat p as the larger prime.
 */
package kr.co.dratelix.lock.provider.rsa;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.Attribute;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.pkcs.PKCS8PrivateKeyInfo;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.interfaces.RSAPrivateCrtKey;
import kr.co.dratelix.security.spec.RSAPrivateCrtKeySpec;
import kr.co.dratelix.security.spec.RSAPrivateKeySpec;

/**
 * RSA 개인키
 */
public class RSAPrivateKey extends PKCS8PrivateKeyInfo
    implements RSAPrivateCrtKey, RSAKey, Serializable {

  private static final long serialVersionUID = -3968015968597334258L;
  /**
   * ZERO fills every number that a key built from n and d alone lacks; crypt tests primeP for it.
   */
  private static final BigInteger ZERO = BigInteger.valueOf(0L);
  private static final BigInteger ONE = BigInteger.valueOf(1L);
  
  private int version;										// RSA 버전
  private BigInteger modulus;							// 모듈러스(N)
  private BigInteger publicExponent;			// 공개 지수(e)
  private BigInteger privateExponent;			// 개인 지수(d)
  private BigInteger primeP;							// 제1 소수(p)
  private BigInteger primeQ;							// 제2 소수(q)
  private BigInteger primeExponentP;			// 제1 소수 지수(d_p)
  private BigInteger primeExponentQ;			// 제2 소수 지수(d_q)
  private BigInteger crtCoefficient;				// CRT 계수(u)
  /**
   * Transient, so it is left out of Java serialisation; decode sets it and toAsn1 rebuilds it.
   */
  private transient ASN1Info asn1RSAPrivKey;

  /**
   * Leaves every field unset; parse fills them through decode and toAsn1.
   */
  protected RSAPrivateKey() {
  }

  /**
   * 생성자
   * 
   * @param key RSA 개인키
   * 
   * @throws InvalidKeyException
   */
  public RSAPrivateKey(byte[] key) throws InvalidKeyException {
    super(key);
  }

  /**
   * 생성자
   * 
   * @param is 입력스트림
   * 
   * @throws IOException
   * @throws InvalidKeyException
   */
  public RSAPrivateKey(InputStream is) throws IOException, InvalidKeyException {
    super(is);
  }

  public RSAPrivateKey(BigInteger n, BigInteger d) {
    this(n, ZERO, d, ZERO, ZERO, ZERO, ZERO, ZERO);
  }

  public RSAPrivateKey(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q,
      BigInteger ep, BigInteger eq, BigInteger u) {
    modulus = n;
    publicExponent = e;
    privateExponent = d;
    primeP = p;
    primeQ = q;

    // When p < q the primes are swapped and ep, eq and u are recomputed from d, so the passed
    // values are ignored. For example, p = 3, q = 11, d = 7 becomes p = 11, q = 3, ep = 7 mod 10 =
    // 7, eq = 7 mod 2 = 1, u = 3^-1 mod 11 = 4. With both primes zero, nothing is swapped.
    if (primeP.compareTo(primeQ) < 0) {
      BigInteger temp = primeP;
      primeP = primeQ;
      primeQ = temp;

      primeExponentP = privateExponent.mod(primeP.subtract(ONE));
      primeExponentQ = privateExponent.mod(primeQ.subtract(ONE));
      crtCoefficient = primeQ.modInverse(primeP);
    } else {
      primeExponentP = ep;
      primeExponentQ = eq;
      crtCoefficient = u;
    }
    toAsn1();
  }

  public RSAPrivateKey(ASN1 key) throws InvalidKeyException {
    super(key);
  }

  public RSAPrivateKey(kr.co.dratelix.security.interfaces.RSAPrivateKey key) {
    // A CRT key gives all eight numbers as they are, in the order supplied; other keys keep only n
    // and d, with zero elsewhere.
    if (key instanceof RSAPrivateCrtKey) {
      RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
      modulus = rsaKey.getModulus();
      publicExponent = rsaKey.getPublicExponent();
      privateExponent = rsaKey.getPrivateExponent();
      primeP = rsaKey.getPrimeP();
      primeQ = rsaKey.getPrimeQ();
      primeExponentP = rsaKey.getPrimeExponentP();
      primeExponentQ = rsaKey.getPrimeExponentQ();
      crtCoefficient = rsaKey.getCrtCoefficient();
    } else {
      modulus = key.getModulus();
      publicExponent = ZERO;
      privateExponent = key.getPrivateExponent();
      primeP = ZERO;
      primeQ = ZERO;
      primeExponentP = ZERO;
      primeExponentQ = ZERO;
      crtCoefficient = ZERO;
    }
    toAsn1();
  }

  public RSAPrivateKey(RSAPrivateKeySpec spec) {
    if (spec instanceof RSAPrivateCrtKeySpec) {
      RSAPrivateCrtKeySpec rsaSpec = (RSAPrivateCrtKeySpec) spec;
      modulus = rsaSpec.getModulus();
      publicExponent = rsaSpec.getPublicExponent();
      privateExponent = rsaSpec.getPrivateExponent();
      primeP = rsaSpec.getPrimeP();
      primeQ = rsaSpec.getPrimeQ();
      primeExponentP = rsaSpec.getPrimeExponentP();
      primeExponentQ = rsaSpec.getPrimeExponentQ();
      crtCoefficient = rsaSpec.getCrtCoefficient();
    } else {
      modulus = spec.getModulus();
      privateExponent = spec.getPrivateExponent();
      publicExponent = ZERO;
      primeP = ZERO;
      primeQ = ZERO;
      primeExponentP = ZERO;
      primeExponentQ = ZERO;
      crtCoefficient = ZERO;
    }
    toAsn1();
  }
  
  /**
   * RSA 개인키를 이용하여 암복호화를 수행한다.(개인 지수로 승산한다.)
   * 
   * @param message 메세지
   * @return 암복호화된 메세지
   */
  public BigInteger crypt(BigInteger message) {
    // A zero primeP marks a key holding only n and d, so the result is message^d mod n. Otherwise
    // the CRT form is used: with p = 11, q = 3, ep = 7, eq = 1, u = 4 and message 5, pp = 5^7 mod
    // 11 = 3 and qq = 2^1 mod 3 = 2. Then h = (3 - 2)*4 mod 11 = 4, giving 4*3 + 2 = 14, which
    // equals 5^7 mod 33.
    if (primeP.bitCount() == 0)
      return message.modPow(privateExponent, modulus);
    else {
      BigInteger pp = message.mod(primeP).modPow(primeExponentP, primeP);
      BigInteger qq = message.mod(primeQ).modPow(primeExponentQ, primeQ);
      BigInteger pq = pp.subtract(qq);
      // pp lies in [0, p) and qq in [0, q) with q < p, so a negative difference is above -p and
      // one addition of p brings it into range.
      if (pq.signum() < 0) {
        pq = pq.add(primeP);
      }
      return pq.multiply(crtCoefficient).mod(primeP).multiply(primeQ).add(qq);
    }
  }

  /**
   * RSA 개인키의 내부 구조를 추출한다.
   * 
   * @param key RSA 개인키
   * @throws InvalidKeyException
   */
  protected void decode(byte[] key) throws InvalidKeyException {
    try {
      // The bytes must hold the nine INTEGERs in the order toAsn1 writes them. Any failure, such
      // as a missing component, a failed cast or a q with no inverse mod p, is rethrown as
      // InvalidKeyException with the cause's text.
      asn1RSAPrivKey = new ASN1Info(key);
      version = ((BigInteger) asn1RSAPrivKey.getComponentAt(0).getValue()).intValue();
      modulus = (BigInteger) asn1RSAPrivKey.getComponentAt(1).getValue();
      publicExponent = (BigInteger) asn1RSAPrivKey.getComponentAt(2).getValue();
      privateExponent = (BigInteger) asn1RSAPrivKey.getComponentAt(3).getValue();
      primeP = (BigInteger) asn1RSAPrivKey.getComponentAt(4).getValue();
      primeQ = (BigInteger) asn1RSAPrivKey.getComponentAt(5).getValue();
      primeExponentP = (BigInteger) asn1RSAPrivKey.getComponentAt(6).getValue();
      primeExponentQ = (BigInteger) asn1RSAPrivKey.getComponentAt(7).getValue();
      crtCoefficient = (BigInteger) asn1RSAPrivKey.getComponentAt(8).getValue();
      
      // This is the same reordering as in the number constructor, so crypt's CRT path never sees p
      // smaller than q.
      if (primeP.compareTo(primeQ) < 0) {
        BigInteger temp = primeP;
        primeP = primeQ;
        primeQ = temp;

        primeExponentP = privateExponent.mod(primeP.subtract(ONE));
        primeExponentQ = privateExponent.mod(primeQ.subtract(ONE));
        crtCoefficient = primeQ.modInverse(primeP);
      }
    } catch (Exception e) {
      throw new InvalidKeyException("RSA 비밀키가 아닙니다: " + e.toString());
    }
  }

  /**
   * RSA 개인키의 내부 구조를 조립한다.
   * 
   * @return RSA 개인키
   */
  protected byte[] encode() {
    // Serialises whatever decode or toAsn1 last stored in asn1RSAPrivKey.
    return asn1RSAPrivKey.toByteArray();
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public BigInteger getCrtCoefficient() {
    return crtCoefficient;
  }

  public BigInteger getModulus() {
    return modulus;
  }

  public BigInteger getPrimeExponentP() {
    return primeExponentP;
  }

  public BigInteger getPrimeExponentQ() {
    return primeExponentQ;
  }

  public BigInteger getPrimeP() {
    return primeP;
  }

  public BigInteger getPrimeQ() {
    return primeQ;
  }

  public BigInteger getPrivateExponent() {
    return privateExponent;
  }

  public BigInteger getPublicExponent() {
    return publicExponent;
  }

  /**
   * For a key built from n and d alone, the returned public key has exponent zero.
   */
  public PublicKey getPublicKey() {
    return new RSAPublicKey(modulus, publicExponent);
  }

  public int hashCode() {
    return modulus.hashCode() ^ publicExponent.hashCode() ^ privateExponent.hashCode()
        ^ primeP.hashCode() ^ primeQ.hashCode() ^ primeExponentP.hashCode()
        ^ primeExponentP.hashCode() ^ crtCoefficient.hashCode();
  }

  /**
   * 주어진 DER 인코딩된 RSA 개인키로부터 개인키 객체를 생성한다
   * 
   * @param keyBytes DER 인코딩된 RSA 개인키
   * @return RSA 키 객체
   * @throws InvalidKeyException
   */
  public static RSAPrivateKey parse(byte[] keyBytes) throws InvalidKeyException {
    // toAsn1 replaces the ASN1Info that decode stored with one rebuilt from the decoded fields and
    // also sets the algorithm identifier; the version read by decode is kept.
    RSAPrivateKey key = new RSAPrivateKey();
    key.decode(keyBytes);
    key.toAsn1();
    return key;
  }

  /**
   * RSA 개인키와 관련된 ASN.1 객체를 생성한다.
   */
  private void toAsn1() {

    SEQUENCE sequence = null;
    try {
      sequence = new SEQUENCE();

      // version stays 0 for keys built from numbers, since only decode assigns it.
      sequence.addComponent(new INTEGER(version));
      sequence.addComponent(new INTEGER(modulus));
      sequence.addComponent(new INTEGER(publicExponent));
      sequence.addComponent(new INTEGER(privateExponent));
      sequence.addComponent(new INTEGER(primeP));
      sequence.addComponent(new INTEGER(primeQ));
      sequence.addComponent(new INTEGER(primeExponentP));
      sequence.addComponent(new INTEGER(primeExponentQ));
      sequence.addComponent(new INTEGER(crtCoefficient));

      asn1RSAPrivKey = new ASN1Info(sequence);
      // The inherited algorithm field receives a clone of AlgorithmID.rsaEncryption, and
      // createPrivateKeyInfo runs only after both it and the new SEQUENCE are in place.
      privateKeyAlgorithm = (AlgorithmID) AlgorithmID.rsaEncryption.clone();
    } catch (ASN1Exception ex) {
      throw new JlockErrorException(ex);
    }
    createPrivateKeyInfo();
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();

    // Every number, the private ones included, is printed in hexadecimal, followed by any
    // attributes from the inherited getAttributes.
    buf.append("모듈러스(modulus) [N]: " + modulus.toString(16) + "\n");
    buf.append("공개 지수(public exponent) [E]: " + publicExponent.toString(16) + "\n");
    buf.append("비밀 지수(private exponent) [D]: " + privateExponent.toString(16) + "\n");
    buf.append("1차 소수(primeP) [P]: " + primeP.toString(16) + "\n");
    buf.append("2차 소수(primeQ) [Q]: " + primeQ.toString(16) + "\n");
    buf.append("1차 소수 지수(primeExponentP) [EP]: " + primeExponentP.toString(16) + "\n");
    buf.append("2차 소수 지수(primeExponentQ) [EQ]: " + primeExponentQ.toString(16) + "\n");
    buf.append("CRT 계수(crt coefficient) [U]: " + crtCoefficient.toString(16) + "\n");

    if (getAttributes() != null) {
      buf.append("Attributes ===>\n");
      
      Attribute[] atts = getAttributes();
      
      for (int i = 0; i < atts.length; i++) {
        buf.append("\t" + atts[i] + "\n");
      }
    }

    return buf.toString();
  }
}
