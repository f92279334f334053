/*
 * In-memory form of the enveloped-data structure: the encrypted content is held as a byte array
 * rather than streamed. It either decodes an existing structure or wraps a byte array under a new
 * content key. It reuses the parent's decoder, and overrides the hook that builds the
 * encrypted-content part so that part is always an EncryptedContentInfo. getContent relies on
 * that.
 */
package kr.co.dratelix.lock.pkcs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.security.NoSuchAlgorithmException;

/**
 * PKCS #7 EnvelopedData를 메모리에서 처리한다: 내용과 암호문을 바이트 배열로 가진다.
 */
public class EnvelopedData extends EnvelopedDataStream implements Content {

  protected EnvelopedData() {
  }

  public EnvelopedData(InputStream is) throws IOException, PKCSException {
    decode(is);
  }

  public EnvelopedData(ASN1 asn1) throws PKCSException {
    decode(asn1);
  }

  /**
   * @param content 감쌀 내용
   * @param encAlgorithm 내용 암호화 알고리즘
   */
  public EnvelopedData(byte[] content, AlgorithmID encAlgorithm) throws NoSuchAlgorithmException {
    // setupCipher generates the content key and returns it. toASN1 later encrypts that key once
    // for each recipient added with addRecipientInfo.
    encContentInfoStream = new EncryptedContentInfo(ObjectID.pkcs7_data, content);
    symmetricKey = encContentInfoStream.setupCipher(encAlgorithm);
  }

  EncryptedContentInfoStream readEncryptedContentInfo(DERInputStream dis) throws IOException, PKCSException {
    // The parent's decode calls this hook. It builds the in-memory EncryptedContentInfo instead of
    // the streaming one, which is what makes the cast in getContent valid.
    return new EncryptedContentInfo(dis);
  }

  public void decode(ASN1 asn1) throws PKCSException {
    try {
      // The ASN1 tree is DER-encoded back to bytes, then parsed again by the stream decoder, so
      // both inputs follow the same parsing path.
      decode(new ByteArrayInputStream(DERCoder.encode(asn1)));
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }

  /** @return 내용 (수신한 경우 setupCipher 후에 평문) */
  public byte[] getContent() {
    // The cast holds only for objects made by the byte-array constructor or by decode. For
    // received data, this returns plaintext only after setupCipher.
    return ((EncryptedContentInfo) encContentInfoStream).getContent();
  }

  public byte[] getEncoded() throws PKCSException {
    return DERCoder.encode(toASN1());
  }
}
