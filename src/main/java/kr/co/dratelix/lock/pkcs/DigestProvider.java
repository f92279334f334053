package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.security.NoSuchAlgorithmException;

/**
 * 다이제스트 알고리즘 식별자가 주어지면, 다이제스트 값을 만들어 제공합니다.
 */
public interface DigestProvider {

  /**
   * 주어진 다이제스트 알고리즘으로 다이제스트 값을 만들어 제공합니다.
   */
  public byte[] getMessageDigest(AlgorithmID algID)
                throws NoSuchAlgorithmException;
}
