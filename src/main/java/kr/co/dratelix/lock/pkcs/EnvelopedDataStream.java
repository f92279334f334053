/*
 * Builds and parses the enveloped-data structure, with the content read through a stream. The
 * sender path creates an encrypted-content stream and a fresh content key, and collects
 * recipients. toASN1 then encrypts that key for each recipient and assembles version, recipient
 * set and encrypted content, in that order. The receiver path decodes the same three parts in the
 * same order. setupCipher then picks one recipient, recovers the content key with a private key
 * and hands it to the encrypted-content stream, so getInputStream yields plaintext. symmetricKey,
 * recipientInfos and encContentInfoStream are the state both paths share.
 */
package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.asn1.SET;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.PrivateKey;

/**
 * PKCS #7 EnvelopedData를 스트림으로 처리한다.
 * <pre>
 * EnvelopedData ::= SEQUENCE {
 *   version Version,
 *   recipientInfos RecipientInfos,
 *   encryptedContentInfo EncryptedContentInfo }
 * </pre>
 * [사용법]<p>
 * 1. 생성하는 경우: EnvelopedDataStream(InputStream, AlgorithmID) + addRecipientInfo(RecipientInfo) 후
 * writeTo(OutputStream)로 인코딩.<br>
 * 2. 수신하는 경우: EnvelopedDataStream(InputStream) + setupCipher(PrivateKey, int) 후
 * getInputStream()으로 내용을 읽는다.
 */
public class EnvelopedDataStream implements ContentStream {

  /**
   * Version stays 0 unless decode reads another value.
   */
  int version = 0;
  private RecipientInfo[] recipientInfos;
  EncryptedContentInfoStream encContentInfoStream;
  /**
   * On the sender side this is the generated content key. On the receiver side it is filled only
   * by setupCipher.
   */
  SecretKey symmetricKey;

  protected EnvelopedDataStream() {
  }

  public EnvelopedDataStream(InputStream is) throws IOException, PKCSException {
    decode(is);
  }

  /**
   * @param is 감쌀 내용
   * @param encAlgorithm 내용 암호화 알고리즘 (예: AlgorithmID.des_EDE3_CBC)
   */
  public EnvelopedDataStream(InputStream is, AlgorithmID encAlgorithm) throws NoSuchAlgorithmException {
    encContentInfoStream = new EncryptedContentInfoStream(ObjectID.pkcs7_data, is);
    symmetricKey = encContentInfoStream.setupCipher(encAlgorithm);
  }

  /** 수취자를 더한다. */
  public void addRecipientInfo(RecipientInfo recipient) {
    // The array grows by exactly one per call, with earlier entries copied in order. For example,
    // a third add allocates length 3 and puts the new recipient at index 2. Duplicates are not
    // checked.
    RecipientInfo[] r = new RecipientInfo[recipientInfos == null ? 1 : recipientInfos.length + 1];
    if (recipientInfos != null)
      System.arraycopy(recipientInfos, 0, r, 0, recipientInfos.length);
    r[r.length - 1] = recipient;
    recipientInfos = r;
  }

  public void decode(InputStream is) throws IOException, PKCSException {
    // Any plain stream is wrapped, so the DER reading methods below are available.
    if (!(is instanceof DERInputStream))
      is = new DERInputStream(is);
    // readSequence returns a stream over the SEQUENCE contents, so the fields must be read in
    // their ASN.1 order.
    DERInputStream dis = ((DERInputStream) is).readSequence();
    version = dis.readInteger().intValue();
    try {
      // The whole recipient SET is decoded into an array before the encrypted content is read.
      // Parse errors are reported as PKCSException.
      recipientInfos = (RecipientInfo[]) SEQUENCE.parse(DERCoder.decode(dis), RecipientInfo.class);
    } catch (ASN1Exception e) {
      throw new PKCSException("수취자 정보 파싱 오류: " + e.getMessage());
    }
    // The encrypted content comes last and is built through an overridable hook, so a subclass can
    // read it into memory instead.
    encContentInfoStream = readEncryptedContentInfo(dis);
  }

  /** 암호화된 내용 정보를 읽는다. 스트림으로 처리하므로 내용은 읽는 대로 가져온다. */
  EncryptedContentInfoStream readEncryptedContentInfo(DERInputStream dis) throws IOException, PKCSException {
    return new EncryptedContentInfoStream(dis);
  }

  /**
   * 지정한 수취자의 개인키로 내용 암호화 키를 복호화하고 내용 복호화를 준비한다.
   */
  public void setupCipher(PrivateKey privateKey, int recipientIndex)
      throws PKCSException, NoSuchAlgorithmException, InvalidKeyException {
    // recipientIndex indexes the decoded recipient array. A value outside 0..length-1 fails with
    // ArrayIndexOutOfBoundsException before any key work.
    symmetricKey = recipientInfos[recipientIndex].decryptKey(privateKey);
    // The encrypted-content stream must get the recovered key before getInputStream can return
    // plaintext.
    encContentInfoStream.setupCipher(symmetricKey);
  }

  /** @return 복호화된 내용 (setupCipher 후) */
  public InputStream getInputStream() {
    return encContentInfoStream.getInputStream();
  }

  public RecipientInfo[] getRecipientInfos() {
    return recipientInfos;
  }

  public ObjectID getType() {
    return ObjectID.pkcs7_envelopedData;
  }

  /** 내용 암호화 키를 각 수취자의 공개키로 암호화하여 인코딩한다. */
  public ASN1 toASN1() throws PKCSException {
    // The content key is re-encrypted for every recipient on each call, so recipients added at any
    // time before encoding are included.
    for (int i = 0; i < recipientInfos.length; i++)
      recipientInfos[i].encryptKey(symmetricKey);
    SEQUENCE seq = new SEQUENCE(true);
    try {
      seq.addComponent(new INTEGER(version));
      seq.addComponent(new SET(recipientInfos));
      seq.addComponent(encContentInfoStream.toASN1());
    } catch (ASN1Exception e) {
      // ASN.1 assembly errors surface as PKCSException, carrying the original exception text.
      throw new PKCSException(e.toString());
    }
    return seq;
  }

  public void writeTo(OutputStream os) throws IOException {
    try {
      // Encoding writes directly to the output stream. A PKCSException from toASN1 is turned into
      // an IOException to match this method's signature.
      DERCoder.encodeTo(toASN1(), os);
    } catch (PKCSException e) {
      throw new IOException(e.toString());
    }
  }

  public String toString() {
    return toString(false);
  }

  public String toString(boolean more) {
    StringBuffer sb = new StringBuffer();
    sb.append("버전: " + version + "\n");
    // Per-recipient details are printed only when more is true. The count line below is printed
    // either way, with 0 when no recipients exist.
    for (int i = 0; more && recipientInfos != null && i < recipientInfos.length; i++)
      sb.append("수취자 정보 " + (i + 1) + ": {\n" + recipientInfos[i] + "}\n");
    sb.append("수취자: " + (recipientInfos == null ? 0 : recipientInfos.length) + "\n");
    sb.append("암호화 내용 정보: {\n" + encContentInfoStream + "}\n");
    return sb.toString();
  }
}
