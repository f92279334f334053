package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.PrivateKey;

/**
 * SRP 클라이언트의 PrivateKey 구현.
 */
public class ClientPrivateKey implements PrivateKey {

  /**
   * 직렬화 가능 식별자.
   */
  private static final long serialVersionUID = -6122317468714449647L;

  // 인코딩된 개인키: SEQUENCE { x, a }
  private transient ASN1Info clientPrivKey;
  /**
   * Kept beside the transient encoding. Only x and a take part in default serialization.
   */
  private BigInteger x;
  private BigInteger a;

  /**
  * 인코딩된 값으로 SRP 클라이언트용 개인키를 생성한다.
  * @param encodedPrivateKey 인코딩된 개인키
  */
  public ClientPrivateKey(byte[] encodedPrivateKey) throws InvalidKeyException {
    try {
      clientPrivKey = new ASN1Info(encodedPrivateKey);
      // Component 0 must be x and component 1 must be a. Any parse or cast failure becomes
      // InvalidKeyException.
      x = (BigInteger)clientPrivKey.getComponentAt(0).getValue();
      a = (BigInteger)clientPrivKey.getComponentAt(1).getValue();
    } catch (Exception e) {
      throw new InvalidKeyException("비밀키 정보 파싱 오류: " + e.toString());
    }
  }

  /**
  * 제공된 값들로 SRP 클라이언트용 개인키를 생성한다.
  * @param x 사용자 x값(= SHA-1 digest)
  * @param a 클라이언트 비밀값
  */
  public ClientPrivateKey(BigInteger x, BigInteger a) {
    this.x = x;
    this.a = a;

    try {
      // Encoding order x then a must match the order read by the byte[] constructor.
      SEQUENCE clientPrivKeySeq = new SEQUENCE();
      clientPrivKeySeq.addComponent(new INTEGER(x));
      clientPrivKeySeq.addComponent(new INTEGER(a));
      clientPrivKey = new ASN1Info(clientPrivKeySeq);
    } catch (ASN1Exception e) {
      throw new JlockErrorException(e);
    }
  }

  /**
  * 개인키의 클라이언트 비밀값(a)을 반환.
  * @return 개인키 클라이언트 비밀값
  */
  public BigInteger getA() {
    return a;
  }

  /**
  * 알고리즘 이름 반환.
  * @return 이 키를 사용하는 알고리즘 이름
  */
  public String getAlgorithm() {
    return "SRPClient";
  }

  /**
  * 개인키의 DER 인코딩 값 반환.
  * @return 인코딩된 키 값
  */
  public byte[] getEncoded() {
    if (clientPrivKey == null) // transient: rebuilt after deserialization
      clientPrivKey = new ClientPrivateKey(x, a).clientPrivKey;
    return clientPrivKey.toByteArray();
  }

  /**
  * 개인키의 기본 포맷 반환.
  * @return "DER", ASN.1 distinguished encoding rule
  */
  public String getFormat() {
    return "DER";
  }

  /**
   * 사용자 장기비밀키(x) 반환.
   * @return 사용자 장기 비밀키 값
   */
  public BigInteger getX() {
    return x;
  }

  /**
   * 해쉬 코드 생성. <code>x, a</code> 값을 사용한다.
   * @return 해쉬 코드
   */
  public int hashCode() {
    // Throws NullPointerException if x or a is null, which the BigInteger constructor does not
    // check.
    return x.hashCode() ^ a.hashCode();
  }

  /**
   * 사용자 개인키 정보를 문자열로 변환.
   * 사용자 장기 비밀키가 그대로 노출되므로 주의하여 사용하여야 한다.
   * @return Human-Readable한 사용자 개인키 정보.
   */
  public String toString() {
    // Both x and a are printed in hexadecimal.
    StringBuffer sb = new StringBuffer();

    sb.append("사용자 장기 비밀키 [x]: " + x.toString(16) + "\n");
    sb.append("클라이언트 비밀값 [a]" + a.toString(16) + "\n");

    return sb.toString();
  }
}
