package kr.co.dratelix.lock.provider.rsa;

import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.provider.md.SHA1;

/**
 * RSA 서명 클래스.
 * 전처리 해쉬함수로써 SHA-1 함수를 사용한다.
 * @see kr.co.dratelix.lock.provider.rsa.RSASignature
 * @see kr.co.dratelix.lock.provider.md.SHA1
 */
public class SHA1withRSA extends RSASignature {

  /**
   * 서명 알고리즘의 기본 생성자.
   */
  public SHA1withRSA() {
    // The AlgorithmID written into the signed structure must match the digest set on the next
    // line.
    super(AlgorithmID.sha);
    hash = new SHA1();
  }

}
