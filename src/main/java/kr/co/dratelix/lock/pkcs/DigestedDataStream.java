package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockUtil;

/**
 * DigestedData는 DigestedData 타입 (ObjectID.pkcs7_digestedData) 의 contentInfo를 
 * 가지는 ContentInfo 입니다.
 */
public class DigestedDataStream implements ContentStream {

  /**
   * 다이제스트 대상 콘텐트 스트림입니다.
   */
  private ContentInfoStream contInfoStream;
  
  /**
   * 다이제스트 알고리즘 식별자입니다.
   */
  AlgorithmID digestAlgID;
  
  /**
   * 버전입니다.
   */
  int version;
  
  /**
   * 다이제스트 값입니다.
   */
  byte[] digestValue;
  
  /**
   * 디폴트 생성자입니다.
   */
  protected DigestedDataStream() {
    // let extenders use default constructor
  }

  /**
   * DER 인코딩된 입력스트림을 이용하여 객체를 생성합니다.
   * @param is 입력 스트림
   * @throws IOException
   * @throws PKCSException
   */
  public DigestedDataStream(InputStream is) throws IOException, PKCSException {
    decode(is);
  }

  /**
   * contentType, digest algorithm을 위하여 생성자를 제공합니다.
   * (Message Digest 값을 구하려는 content가 메모리에 있을 필요가 없는 경우 사용됩니다.)
   * @param type content 타입 
   * @param digestAlgorithm 다이제스트 알고리즘 식별자
   * @param digest 임의의 데이터 다이제스트 값
   */
  public DigestedDataStream(ObjectID type, AlgorithmID digestAlgorithm, byte[] digest) {

    contInfoStream = new ContentInfoStream(type);
    digestAlgID    = digestAlgorithm;
    digestValue    = digest;
  }

  /**
   * contentInfo, digest algorithm을 위하여 생성자를 제공합니다.
   * @param content content 객체
   * @param digestAlgorithm 다이제스트 알고리즘 식별자
   * @param digest 임의의 데이터 다이제스트 값
   * @throws PKCSException
   */
  public DigestedDataStream(ContentStream content, AlgorithmID digestAlgorithm, byte[] digest) throws PKCSException {

    contInfoStream = new ContentInfoStream(content);
    digestAlgID    = digestAlgorithm;
    digestValue    = digest;
  }
  
  /**
   * DER 인코딩된 입력스트림을 이용하여 객체의 내용을 채웁니다.
   */
  public void decode(InputStream is) throws IOException, PKCSException {

    if (!(is instanceof DERInputStream)) {
      is = new DERInputStream(is);
    }

    // Fields are read as version, digest algorithm, content info, digest, matching the order
    // toASN1 writes.
    DERInputStream dis = ((DERInputStream)is).readSequence();

    // Whatever version the encoding holds is accepted as an int.
    version = dis.readInteger().intValue();

    digestAlgID    = new AlgorithmID(dis);
    // Only the ContentInfoStream is built here; the content itself is read through it.
    contInfoStream = new ContentInfoStream(dis);
    digestValue    = dis.readOctetStringByteArray();
  }
  
  /**
   * pkcs7 contentInfo객체인 콘텐트를 반환합니다.
   * @return contentInfo객체 콘텐트스트림
   */
  public Object getContentInfo() {
    return contInfoStream;
  }

  /**
   * 다이제스트 값을 반환합니다.
   * @return 다이제스트 값
   */
  public byte[] getDigest() {
    return digestValue;
  }

  /**
   * 메시지 다이제스트 알고리즘 식별자를 반환합니다.
   * @return 다이제스트 알고리즘 식별자
   */
  public AlgorithmID getDigestAlgorithm() {
    return digestAlgID;
  }

  /**
   * 콘텐츠 타입을 반환합니다.
   * @return ObjectID.pkcs7_digestedData
   */
  public ObjectID getType() {

    // A fixed type, whatever the decoded content holds.
    return ObjectID.pkcs7_digestedData;
  }

  /**
   * 버전을 반환합니다.
   * @return 버전
   */
  public int getVersion() {

    // 0 unless decode has run.
    return version;
  }

  /**
   * 객체의 내용을 ASN.1 객체로 반환합니다.
   */
  public ASN1 toASN1() throws PKCSException {
    //digested data
    SEQUENCE asn1DigData = new SEQUENCE();
    // Same order decode reads. digestAlgID and contInfoStream must be non-null, or this throws
    // NullPointerException.
    asn1DigData.addComponent(new INTEGER(version));
    asn1DigData.addComponent(digestAlgID.toASN1());
    asn1DigData.addComponent(contInfoStream.toASN1());
    asn1DigData.addComponent(new OctetString(digestValue));

    return asn1DigData;
  }

  /**
   * @see #toString(boolean)
   */
  public String toString() {

    return toString(false);
  }

  /**
   * 스트링 형태로 DigestedDataStream의 정보를 알려줍니다.
   * @param verbose 자세한 정보를 보여줄 것인지의 여부
   */
  public String toString(boolean verbose) {
    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append("버전: " + version + "\n");

    // digestAlgID is null-checked, so toString works on a partly built object where toASN1 would
    // throw.
    if (digestAlgID != null) {
      stringBuffer.append("다이제스트 알고리즘: " + digestAlgID.getName());
    }

    stringBuffer.append("내용 정보: " + contInfoStream);
    stringBuffer.append("\n");
    stringBuffer.append("다이제스트: " + JlockUtil.toString(digestValue));

    return stringBuffer.toString();
  }
  
  /**
   * PKCS7 DigestedData를 OutputStream에 출력합니다.
   */
  public void writeTo(OutputStream os) throws IOException {
    try {
      // PKCSException is rethrown as IOException to fit this method's signature. The message is
      // e.toString(), so it includes the exception class name.
      DERCoder.encodeTo(toASN1(), os);
    } catch (PKCSException e) {
      throw new IOException(e.toString());
    }
  }
  
}
