package kr.co.dratelix.lock.pkcs;

import java.io.InputStream;
import java.util.Vector;

import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.security.DigestInputStream;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;

/**
 * 다이제스트 알고리즘들을 담고 있는 클래스입니다.<br>
 * SignerInfo 객체의 DigestAlgorithms 필드를 표현합니다.
 */
class DigestAlgorithms
       extends Vector {

  private static final long serialVersionUID = -7653472336996632703L;
  ////////////////////////////////////////////////////////////
  // PRIVATE
  ////////////////////////////////////////////////////////////
  /**
   * DigestAlgorithm 객체를 가지고 있는 SignedDataStream 객체입니다.
   */
  private final SignedDataStream signedDataStream;

  /**
   * 기본 생성자입니다.
   */
  DigestAlgorithms(SignedDataStream is) {
    this.signedDataStream = is;
  }
  
  /**
   * 주어진 다이제스트 알고리즘 식별자들로부터 객체를 생성합니다.
   * @param digestAlgorithms 다이제스트 알고리즘 식별자 배열
   */
  DigestAlgorithms(SignedDataStream is, AlgorithmID[] digestAlgorithms) {
    this.signedDataStream = is;
    setAlgorithms(digestAlgorithms);
  }

  /**
   * 주어진 다이제스트 알고리즘 식별자에 해당하는 DigestAlgorithm을 반환합니다.
   */
  private DigestAlgorithm getAlgorithm(AlgorithmID digestAlgorithm)
            throws NoSuchAlgorithmException {

    // Linear scan in insertion order. The first element whose equals accepts the identifier wins,
    // so a later duplicate is never returned.
    for (int i=0; i<elementCount; i++) {
      DigestAlgorithm currentDigestAlgorithm = (DigestAlgorithm)elementData[i];
  
      if (currentDigestAlgorithm.equals(digestAlgorithm)) {
        return currentDigestAlgorithm;
      }
    }
    
    // Reached when nothing matches, including on an empty list. getName() is called on the
    // argument, so a null identifier that gets here throws NullPointerException instead.
    throw new NoSuchAlgorithmException("메시지 다이제스트 " + digestAlgorithm.getName() + "가 없습니다.");
  }

  /**
   * 다이제스트 알고리즘 식별자 배열을 반환합니다.
   */
  AlgorithmID[] getAlgorithms() {
    // Same order as insertion. An empty list gives a zero-length array.
    AlgorithmID[] digestAlgorithms = new AlgorithmID[elementCount];
    
    for (int i=0; i<elementCount; i++) {
      digestAlgorithms[i] = ((DigestAlgorithm)elementData[i]).algorithmID;
    }
    
    return digestAlgorithms;
  }
  
  /**
   * 주어진 다이제스트 알고리즘 식별자에 해당하는 메시지 다이제스트를 반환합니다.
   */
  byte[] getDigest(AlgorithmID digestAlgorithm) 
              throws NoSuchAlgorithmException {

    return getAlgorithm(digestAlgorithm).getDigest();
  }

  /**
   * 현재 저장되어 있는 다이제스트 알고리즘 식별자들에 해당하는 메시지 다이제스트를 구할 수 있도록 
   * 다이제스트 객체를 붙이는 입력 스트림을 생성하여, 반환합니다.<br>
   * reset 파라메터가 true인 경우, 모든 알고리즘에 대해 새 다이제스트 객체를 생성하여
   * 입력 스트림에 연결합니다.<br>
   * reset 파라메터가 false인 경우, 특정 다이제스트 알고리즘의 다이제스트 객체가 이미 연결
   * 되었을 때만, 해당 알고리즘 식별자의 요청을 무시합니다.
   */
  InputStream getDigestInputStream(InputStream is, boolean reset)
              throws NoSuchAlgorithmException {

    for (int i=0; i<elementCount; i++) {
      DigestAlgorithm digestAlgorithm = (DigestAlgorithm)elementData[i];

      // Each new digest wraps the stream built so far, so the returned stream is the outermost
      // one, and reading it to the end updates every attached digest. With reset false, an element
      // that already has md is skipped and not wrapped again. If every element has one, the input
      // stream comes back unchanged.
      if (reset || digestAlgorithm.md == null) {
        try {
          digestAlgorithm.md = MessageDigest.getInstance(
              digestAlgorithm.algorithmID.getImplementationName(), 
              "JLOCK");
        }
        catch (NoSuchProviderException e) {
          // A missing provider is reported as NoSuchAlgorithmException so callers handle one
          // exception type. Elements handled earlier in the loop keep their new md.
          throw new NoSuchAlgorithmException("J/LOCK 제공자가 지원되지 않습니다.");
        }

        is = new DigestInputStream(is, digestAlgorithm.md);
      }
    }
    
    return is;
  }

  /**
   * 주어진 다이제스트 알고리즘 식별자를 처리할 수 있는지 알려 줍니다.
   */
  boolean isAvailable(AlgorithmID digestAlgorithm) {
    try {
      getAlgorithm(digestAlgorithm);
      return true;
    }
    catch (Exception e) {
      // Any exception, not only NoSuchAlgorithmException, counts as unavailable.
      return false;
    }
  }

  /**
   * 다이제스트 알고리즘 식별자 배열에 다이제스트 알고리즘을 추가합니다.
   */
  void setAlgorithm(AlgorithmID digestAlgorithm) {
    // Appends without looking for an existing entry, so duplicates are kept.
    addElement(new DigestAlgorithm(this.signedDataStream,digestAlgorithm));
  }

  /**
   * 다이제스트 알고리즘 식별자 배열에 다이제스트 알고리즘을 추가합니다.
   */
  void setAlgorithm(AlgorithmID digestAlgorithm, byte[] digest) {
    addElement(new DigestAlgorithm(this.signedDataStream,digestAlgorithm, digest));
  }

  /**
   * 다이제스트 알고리즘 식별자 배열을 설정합니다. 즉, DigestAlgorithms 행렬이 될 수
   * 있도록 합니다.
   */
  void setAlgorithms(AlgorithmID[] digestAlgorithms) {
    for (int i=0; i<digestAlgorithms.length; i++) {
      setAlgorithm(digestAlgorithms[i]);
    }
  }
  
  /**
   * 주어진 데이터로 각 다이제스트 알고리즘의 다이제스트 값을 계산하여 설정합니다.
   */
  void setDigest(byte[] digest) throws NoSuchAlgorithmException {
    for (int i=0; i<elementCount; i++) {
      DigestAlgorithm digestAlgorithm = (DigestAlgorithm)elementData[i];

      try {
        MessageDigest messageDigest = MessageDigest.getInstance(
              digestAlgorithm.algorithmID.getImplementationName(),
              "JLOCK");

        // Hashes the given data with a fresh digest for each element, independent of any md
        // attached by getDigestInputStream, and overwrites the stored value. If a later element
        // fails, earlier ones are already updated.
        digestAlgorithm.digestValue = messageDigest.digest(digest);
      }
      catch (NoSuchProviderException e) {
        throw new NoSuchAlgorithmException("J/LOCK 제공자가 지원되지 않습니다.");
      }
    }
  }
  
  /**
   * 인자로 전달된 다이제스트 값을 그것에 해당하는 다이제스트 알고리즘 식별자를 가진
   * DigestAlgorithm에 설정합니다.<br>
   * 예를 들어, digestAlgorithms의 각 요소는 DigestAlgorithm.OID, DigestAlgorithm.digestValue 쌍을 가집니다.<br>
   * {SHA1.OID, 0x0123}, {MD5.OID, 0x4567}<br>
   * 이 메소드를 setDigest(MD5.OID, byte[0x8888])와 같이 호출하면<br>
   * {SHA1.OID, 0x0123}, {MD5.OID, 0x8888}<br>
   * 과 같이 바뀝니다.<br>
   * 이 때, 다이제스트 알고리즘 식별자가 없으면 NoSuchAlgorithmException 예외를 던집니다.
   * @param digest 다이제스트 값
   * @param digestAlgorithm 다이제스트 알고리즘 식별자
   * @throws NoSuchAlgorithmException
   */
  void setDigest(AlgorithmID digestAlgorithm, byte[] digest)
       throws NoSuchAlgorithmException {

    // Only the first matching element is updated.
    getAlgorithm(digestAlgorithm).setDigest(digest);
  }
}
