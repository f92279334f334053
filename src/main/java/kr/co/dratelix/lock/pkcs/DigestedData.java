package kr.co.dratelix.lock.pkcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
 * DigestedData는 DigestedData 타입 (ObjectID.pkcs7_digestedData) 의 contentInfo를 가지는 ContentInfo이다.
 */
public class DigestedData extends DigestedDataStream implements Content {

  private ContentInfo contentInfo;
  
  /**
   * Leaves the object fields null. toASN1 throws NullPointerException until they are set.
   */
  protected DigestedData() { // let extenders use default constructor
  }

  /**
   * 주어진 입력 스트림으로부터 객체를 생성합니다.
   * @param is PKCS7 DigestedData를 DER 인코딩한 내용
   * @throws IOException
   * @throws PKCSException
   */
  public DigestedData(InputStream is) throws IOException, PKCSException {
    decode(is);
  }
  
  /**
   * 주어진 ASN1 객체로부터 객체를 생성합니다.<br>
   * 보통, 외부로부터 DigestedData가 인코딩된 바이트 배열을 받았을 때
   * 사용할 수 있습니다.
   * @param asn1 DigestedData의 ASN.1 표현
   * @throws PKCSException
   */
  public DigestedData(ASN1 asn1) throws PKCSException {
    decode(asn1);
  }
  
  /**
   * contentType, digest algorithm을 위하여 생성자를 제공한다.
   * (Message Digest 값을 구하려는 content가 메모리에 있을 필요가 없는 경우 
   *  사용한다.)
   * @param type 다이제스트 대상 Content 타입
   * @param digestAlgorithm 다이제스트 알고리즘 식별자
   * @param digest 다이제스트 값
   */
  public DigestedData(ObjectID type, AlgorithmID digestAlgorithm, byte[] digest) {
    contentInfo = new ContentInfo(type);
    // digestAlgID is the package-visible field inherited from DigestedDataStream.
    digestAlgID = digestAlgorithm;
    digestValue = digest;
  }

  /**
   * ContentInfo, digest algorithm을 위하여 생성자를 제공한다.
   * @param content 다이제스트 대상 Content
   * @param digestAlgorithm 다이제스트 알고리즘 식별자
   * @param digest 다이제스트 값
   * @throws PKCSException
   */
  public DigestedData(Content content, AlgorithmID digestAlgorithm, byte[] digest)
         throws PKCSException {
    contentInfo = new ContentInfo(content);
    digestAlgID = digestAlgorithm;
    digestValue = digest;
  }
  
  /**
   * 주어진 입력 스트림을 이용해 객체의 내용을 채웁니다.
   */
  public void decode(InputStream is) throws IOException, PKCSException {
    // A stream that is already a DERInputStream is used as it is and continues from its current
    // position.
    if (!(is instanceof DERInputStream)) {
      is = new DERInputStream(is);
    }

    // Fields are read as version, digest algorithm, content info, digest. toASN1 writes the same
    // order, so changing one means changing the other.
    DERInputStream dis = ((DERInputStream)is).readSequence();

    version = dis.readInteger().intValue();

    digestAlgID = new AlgorithmID(dis);
    contentInfo = new ContentInfo(dis);
    digestValue = dis.readOctetStringByteArray();
  }

  /**
   * 주어진 ASN1 객체를 이용해 객체의 내용을 채웁니다.
   */
  public void decode(ASN1 asn1) throws PKCSException {
    try {
      // Re-encodes the ASN1 object to DER and parses it through the stream path, so both decode
      // methods share one parser. Only the IOException message is kept.
      decode(new ByteArrayInputStream(DERCoder.encode(asn1)));
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }

  /**
   * pkcs7 ContentInfo 객체를 반환합니다.
   */
  public Object getContentInfo() {
    return contentInfo;
  }

  public byte[] getEncoded() throws PKCSException {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DERCoder.encodeTo(toASN1(), baos);
      return baos.toByteArray();
    }
    catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }

  /**
   * 객체의 내용을 ASN.1 객체로 반환합니다.
   */
  public ASN1 toASN1() throws PKCSException {
    // digested data
    SEQUENCE asn1DigData = new SEQUENCE();

    asn1DigData.addComponent(new INTEGER(version));
    asn1DigData.addComponent(digestAlgID.toASN1());
    asn1DigData.addComponent(contentInfo.toASN1());
    asn1DigData.addComponent(new OctetString(digestValue));

    return asn1DigData;
  }

  /**
   * 문자열 형태로 DigestedData의 정보를 알려 줍니다.<br>
   * @param verbosity 자세한 정보를 보여줄 것인지의 여부
   */
  public String toString(boolean verbosity) {
    StringBuffer sb = new StringBuffer();

    sb.append("버전: " + version + "\n");

    if (digestAlgID != null) {
      sb.append("다이제스트 알고리즘: " + digestAlgID.getName());
    }

    sb.append("내용 정보: " + contentInfo);
    sb.append("\n");
    
    sb.append("다이제스트: " + JlockUtil.toString(digestValue));
    
    return sb.toString();
  }
  
}
