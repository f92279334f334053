package kr.co.dratelix.lock.pkcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.NoSuchAlgorithmException;

/**
 * PKCS #7 SignedData를 메모리에서 처리한다. 내용은 바이트 배열로 가지며, 서명자가 없으면 인증서
 * 목록(PKCS7CertList)으로 쓰인다.
 */
public class SignedData extends SignedDataStream implements Content {

  /** 내용 (없으면 null) */
  private byte[] content;

  protected SignedData() {
  }

  /**
   * 내용이 없는 SignedData를 만든다 (인증서 목록).
   * @param contentType 내용 타입
   */
  public SignedData(ObjectID contentType) {
    contType = contentType;
  }

  /**
   * @param content 서명할 내용
   * @param mode IMPLICIT (내용 포함) 또는 EXPLICIT (분리된 서명)
   */
  public SignedData(byte[] content, int mode) {
    this.content = content;
    codingMode = mode;
  }

  public SignedData(InputStream is) throws IOException, PKCSException {
    decode(is);
  }

  public SignedData(ASN1 asn1) throws PKCSException {
    decode(asn1);
  }

  /** 내용을 모두 읽는다 (그러면서 다이제스트와 그 뒤의 서명자 정보를 읽는다). */
  public void decode(InputStream is) throws IOException, PKCSException {
    super.decode(is);
    if (inStream != null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = inStream.read(buf)) != -1;)
        out.write(buf, 0, n);
      content = out.toByteArray();
      inStream = null;
    }
  }

  public void decode(ASN1 asn1) throws PKCSException {
    try {
      decode(new ByteArrayInputStream(DERCoder.encode(asn1)));
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }

  /** @return 내용 */
  public byte[] getContent() {
    return content;
  }

  /** 분리된 서명을 검증하기 위해 내용을 준다: 그 다이제스트를 계산한다. */
  public void setContent(byte[] content) throws NoSuchAlgorithmException {
    this.content = content;
    digestAlgorithms.setDigest(content);
  }

  public InputStream getInputStream() {
    return content == null ? null : new ByteArrayInputStream(content);
  }

  public ASN1 toASN1() throws PKCSException {
    if (content != null) {
      try {
        digestAlgorithms.setDigest(content);
      } catch (NoSuchAlgorithmException e) {
        throw new PKCSException(e.getMessage());
      }
    }
    ContentInfo contentInfo = content != null && codingMode == IMPLICIT ? new ContentInfo(new Data(content))
        : new ContentInfo(contType);
    return toASN1(new SEQUENCE(), contentInfo.toASN1());
  }

  /** @return DER 인코딩 */
  public byte[] getEncoded() throws PKCSException {
    return DERCoder.encode(toASN1());
  }
}
