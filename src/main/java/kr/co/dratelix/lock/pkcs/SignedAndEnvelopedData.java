package kr.co.dratelix.lock.pkcs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.PrivateKey;

/**
 * PKCS #7 SignedAndEnvelopedData를 메모리에서 처리한다: 내용을 바이트 배열로 가지고, 다이제스트는
 * 내용에서 바로 계산한다.
 * [사용법]<p>
 * 1. 생성하는 경우: SignedAndEnvelopedData(byte[], AlgorithmID) + addRecipientInfo + addSignerInfo 후
 * toASN1() 또는 getEncoded().<br>
 * 2. 수신하는 경우: SignedAndEnvelopedData(InputStream) + setupCipher(PrivateKey, int) 후 getContent(),
 * verify(PublicKey, int).
 */
public class SignedAndEnvelopedData extends SignedAndEnvelopedDataStream implements Content {

  /** 메모리에서 암복호화하는 내용 정보 (encContentInfoStream과 같은 객체) */
  EncryptedContentInfo encContentInfo;
  private byte[] content;

  protected SignedAndEnvelopedData() {
  }

  public SignedAndEnvelopedData(InputStream is) throws IOException, PKCSException {
    decode(is);
  }

  public SignedAndEnvelopedData(ASN1 asn1) throws PKCSException {
    decode(asn1);
  }

  /**
   * @param content 서명하고 감쌀 내용
   * @param encAlgorithm 내용 암호화 알고리즘
   */
  public SignedAndEnvelopedData(byte[] content, AlgorithmID encAlgorithm) throws NoSuchAlgorithmException {
    this.content = content;
    codingMode = EXPLICIT;   // the digests come from the content in memory, not from a stream
    encContentInfo = new EncryptedContentInfo(ObjectID.pkcs7_data, content);
    encContentInfoStream = encContentInfo;
    symmetricKey = encContentInfo.setupCipher(encAlgorithm);
  }

  /** 모두 읽는다: 암호문을 메모리로 읽고 그 뒤의 인증서, CRL, 서명자 정보를 바로 읽는다. */
  public void decode(InputStream is) throws IOException, PKCSException {
    if (!(is instanceof DERInputStream))
      is = new DERInputStream(is);
    signedDataStream = ((DERInputStream) is).readSequence();
    version = signedDataStream.readInteger().intValue();
    try {
      setRecipientInfos((RecipientInfo[]) SEQUENCE.parse(DERCoder.decode(signedDataStream), RecipientInfo.class));
      digestAlgorithms.setAlgorithms((AlgorithmID[]) SEQUENCE.parse(DERCoder.decode(signedDataStream), AlgorithmID.class));
    } catch (ASN1Exception e) {
      throw new PKCSException("수취자 정보 파싱 오류 발생: " + e.getMessage());
    }
    encContentInfo = new EncryptedContentInfo(signedDataStream);
    encContentInfoStream = encContentInfo;
    contType = encContentInfo.getType();
    notifyEOF();
  }

  public void decode(ASN1 asn1) throws PKCSException {
    try {
      decode(new ByteArrayInputStream(DERCoder.encode(asn1)));
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }

  /** 내용 암호화 키를 복호화하고 내용을 복호화한다. */
  public void setupCipher(PrivateKey privateKey, int recipientIndex)
      throws PKCSException, NoSuchAlgorithmException, InvalidKeyException {
    symmetricKey = getRecipientInfos()[recipientIndex].decryptKey(privateKey);
    encContentInfo.setupCipher(symmetricKey);
    content = encContentInfo.getContent();
    digestAlgorithms.setDigest(content);
  }

  /** @return 내용 (수신한 경우 setupCipher 후) */
  public byte[] getContent() {
    return content;
  }

  protected ASN1 toASN1(int blocksize) throws PKCSException {
    try {
      digestAlgorithms.setDigest(content);
    } catch (NoSuchAlgorithmException e) {
      throw new PKCSException(e.getMessage());
    }
    return super.toASN1(blocksize);
  }

  public byte[] getEncoded() throws PKCSException {
    return DERCoder.encode(toASN1());
  }
}
