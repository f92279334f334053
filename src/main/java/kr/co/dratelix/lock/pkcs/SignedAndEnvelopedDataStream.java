package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.Attribute;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.asn1.SET;
import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.SignatureException;

/**
 * [사용법] <p>
 * 1. 생성하는 경우: SignedAndEnvelopedDataStream(InputStream, AlgorithmID) + addRecipientInfo(RecipientInfo)를
 * 이용하여 암호화처리한 후 서명 정보를 설정하고 toASN1()으로 인코딩.<br>
 * 2. 수신하는 경우: SignedAndEnvelopedDataStream(InputStream) + setupCipher(PrivateKey, int)를 이용하여 복호화 준비,
 * InputStream을 이용하여 content를 읽은 후 verify(PublicKey, int)로 검증.<br>
 */
public class SignedAndEnvelopedDataStream extends SignedDataStream implements ContentStream, DigestProvider, EOFListener {

  private RecipientInfo[] recipientInfos;
  EncryptedContentInfoStream encContentInfoStream;
  SecretKey symmetricKey;

  protected SignedAndEnvelopedDataStream() {
    this.version = 1;
  }

  /**
   * PKCS#7 형식의 signed and enveloped data의 DER 인코딩된 데이터를 디코딩한다.(단축)
   *
   * @param is PKCS#7 형식의 signed data의 DER 인코딩된 데이터를 읽어가는 입력 스트림
   * @exception IOException 데이터 입출력 오류 발생
   * @exception PKCSException 잘못된 데이터 읽음
   */
  public SignedAndEnvelopedDataStream(InputStream is) throws PKCSException, IOException {
    super();
    decode(is);
  }

  /**
   * 대칭키 알고리즘으로 감싼 signed and enveloped data를 생성하기 위한 객체를 생성한다.(단축)
   *
   * @param is 감쌀 데이터를 읽어가는 입력 스트림
   * @param encAlgorithm 전송 데이터 암호화 알고리즘
   * @exception NoSuchAlgorithmException 알고리즘을 찾지 못함
   */
  public SignedAndEnvelopedDataStream(InputStream is, AlgorithmID encAlgorithm) throws NoSuchAlgorithmException {
    this();
    inStream = is;
    encContentInfoStream = new EncryptedContentInfoStream(ObjectID.pkcs7_data, inStream);
    // The generated content key is kept so toASN1 can wrap it for each recipient.
    symmetricKey = encContentInfoStream.setupCipher(encAlgorithm);
  }

  //대칭키로 암호화한 정보를 전송하기 위한 수취자 정보를 추가한다.
  public void addRecipientInfo(RecipientInfo recipient) {
    // A null recipient is ignored.
    if (recipient == null) return;

    if (recipientInfos == null) {
      recipientInfos = new RecipientInfo[] {recipient};
      return;
    }

    // The array grows by one per call and keeps insertion order. Indexes given to setupCipher
    // follow this order.
    RecipientInfo[] newRecipientInfos = new RecipientInfo[recipientInfos.length + 1];
    System.arraycopy(recipientInfos, 0, newRecipientInfos, 0, recipientInfos.length);
    newRecipientInfos[recipientInfos.length] = recipient;
    recipientInfos = newRecipientInfos;
  }

  /**
   * 서명 데이터를 디코딩한다. 데이터는 적어도 recipientInfos, digestAlgorithms, encContentInfo를 포함해야 한다.
   *
   * @param is JLock SEQUENCE를 읽어가는 입력 스트림
   * @exception IOException 데이터 입출력 오류 발생
   * @exception PKCSException 수취자 정보 파싱 오류 발생
   */
  public void decode(InputStream is) throws IOException, PKCSException {
    // A DERInputStream is used as is, so the caller's stream position stays shared.
    if (!(is instanceof DERInputStream))
      is = new DERInputStream(is); //외부에서 DERStream을 이용할 수도 있으니까.

    signedDataStream = ((DERInputStream)is).readSequence();
    version = signedDataStream.readInteger().intValue();
    try {
      // The fields are read in encoded order: recipients first, then digest algorithms.
      recipientInfos = (RecipientInfo[])SEQUENCE.parse(DERCoder.decode(signedDataStream), RecipientInfo.class);
      digestAlgorithms.setAlgorithms((AlgorithmID[])SEQUENCE.parse(DERCoder.decode(signedDataStream), AlgorithmID.class));
    }
    catch (ASN1Exception e) {
      throw new PKCSException("\uc218\ucde8\uc790 \uc815\ubcf4 \ud30c\uc2f1 \uc624\ub958 \ubc1c\uc0dd!");
    }

    encContentInfoStream = new EncryptedContentInfoStream(signedDataStream);
    contType = encContentInfoStream.getType();
    if (!encContentInfoStream.hasContent()) {
      // With no content there is no stream end to wait for, so the data after the content is
      // handled right away.
      notifyEOF(); //나머지 데이터들(인증서, CRL, 서명)을 바로 처리...
      return;
    }
  }

  //EncryptedContentInfo 정보를 반환한다.
  public EncryptedContentInfoStream getEncContentInfo() {
    return encContentInfoStream;
  }

  //수취자 정보를 반환한다.
  public RecipientInfo[] getRecipientInfos() { return recipientInfos; }

  //SignedAndEnvelopedData의 식별자를 반환한다.
  public ObjectID getType() { return ObjectID.pkcs7_signedAndEnvelopedData; }

  //수취자 정보를 설정한다.
  public void setRecipientInfos(RecipientInfo[] recipients) { recipientInfos = recipients; }

  public void setupCipher(PrivateKey privateKey, int recipientIndex) throws PKCSException, NoSuchAlgorithmException, InvalidKeyException {
    // The index picks the recipient whose wrapped key is opened with privateKey. It must be within
    // recipientInfos.
    symmetricKey = recipientInfos[recipientIndex].decryptKey(privateKey);

    encContentInfoStream.setupCipher(symmetricKey);
    inStream = encContentInfoStream.getInputStream();
    // Digesting wraps the decrypting stream, so digests cover the plaintext and not the
    // ciphertext.
    inStream = digestAlgorithms.getDigestInputStream(inStream, true);
    // Reaching the end of the content calls this object back as an EOF listener.
    inStream = new NotifyEOFInputStream(inStream);
    ((NotifyEOFInputStream)inStream).addEOFListener(this);
  }

  public ASN1 toASN1() throws PKCSException { return toASN1(-1); }
  protected ASN1 toASN1(int blocksize) throws PKCSException {
    // Every recipient wraps the same content key. At least one recipient must have been added
    // before encoding.
    for (int i = 0; i < recipientInfos.length; i++)
      recipientInfos[i].encryptKey(symmetricKey);

    if (signerInfoVec == null) {
      throw new PKCSException("\uc11c\uba85\uc790 \uc815\ubcf4\uac00 \uba85\uc2dc\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
    }

    // In coding mode 1, the plain input is wrapped so digests are computed while the content is
    // read for encryption.
    if (codingMode == 1) {
      try {
        inStream = digestAlgorithms.getDigestInputStream(inStream, true);
      } catch (NoSuchAlgorithmException e) {
        throw new PKCSException("\ub2e4\uc774\uc81c\uc2a4\ud2b8 \uc54c\uace0\ub9ac\uc998\uc774 \uad6c\ud604\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4: " + e.getMessage());
      }
    }

    encContentInfoStream.inStream = inStream;
    // toASN1() passes -1 here.
    encContentInfoStream.bsize = blocksize;

    SEQUENCE asn1SignedAndEnvData = new SEQUENCE(true); //가변 데이터...
    try {
      asn1SignedAndEnvData.addComponent(new INTEGER(version)); //[0] 버전(INTEGER)
      asn1SignedAndEnvData.addComponent(new SET(recipientInfos)); //[1] 수취자 정보(SET OF RecipientInfo)
      asn1SignedAndEnvData.addComponent(new SET(digestAlgorithms.getAlgorithms())); //[2] 다이제스트 알고리즘(SET OF AlgorithmID)
      asn1SignedAndEnvData.addComponent(encContentInfoStream.toASN1()); //[3] 전송 데이터(EncryptedContentInfo)

      if (x509Certificates != null) {
        ASN1 asn1Certificates = new SET(x509Certificates);
        // Certificates go under context tag 0 and CRLs under tag 1, each only when set.
        asn1SignedAndEnvData.addComponent(new ConSpec(0, asn1Certificates, true)); //[4] X.509 인증서(SET OF ANY) (optional)
      }

      if (x509Crls != null) {
        ASN1 asn1Crls = new SET(x509Crls);
        asn1SignedAndEnvData.addComponent(new ConSpec(1, asn1Crls, true)); //[5] X.509 CRL(SET OF ANY) (optional)
      }

      asn1SignedAndEnvData.addComponent(new SET(signerInfoVec)); //[6] 서명자 정보(SET OF SignerInfo)
    } catch (ASN1Exception e) {
      throw new PKCSException(e.toString());
    }

    return asn1SignedAndEnvData;
  }

  public String toString() { return toString(false); }
  public String toString(boolean more) {
    StringBuffer sb = new StringBuffer();

    sb.append("\ubc84\uc804: " + version + "\n");
    if (recipientInfos.length > 0) {
      for (int i = 0; i < recipientInfos.length; i++) {
        sb.append("\n\uc218\ucde8\uc790 \uc815\ubcf4 " + (i + 1) + ": {\n");
        sb.append(recipientInfos[i].toString());
        sb.append("\n}");
      }
    }

    AlgorithmID[] algorithms = digestAlgorithms.getAlgorithms();
    if (algorithms.length > 0) {
      sb.append("\ub2e4\uc774\uc81c\uc2a4\ud2b8 \uc54c\uace0\ub9ac\uc998: ");
      for (int i = 0; i < algorithms.length; i++)
        sb.append(algorithms[i].getName() + ",");
      // Drops the trailing comma. This only runs when at least one name was appended.
      sb.setLength(sb.length() - 1);
      sb.append("\n");
    }

    sb.append("\n\uc554\ud638\ud654 \ub0b4\uc6a9 \uc815\ubcf4: {\n");
    sb.append(encContentInfoStream.toString() + "}");
    sb.append("\n\n");
    if (x509Certificates != null) sb.append("\uc778\uc99d\uc11c: " + x509Certificates.length + "\n");
    if (x509Crls != null) sb.append("CRL: " + x509Crls.length + "\n");

    if (more) {
      int i = 1;
      for (Enumeration signerInfo = signerInfoVec.elements(); signerInfo.hasMoreElements(); ) {
        sb.append("\uc11c\uba85\uc790 \uc815\ubcf4 " + i + ": {\n");
        sb.append(((SignerInfo)signerInfo.nextElement()).toString(true) + "}");
        i++;
      }
    }
    else {
      sb.append("\uc11c\uba85\uc790 \uc815\ubcf4: " + signerInfoVec.size() + "\n");
    }

    return sb.toString();
  }

  //지정한 서명자의 서명을 내용 다이제스트와 비교하여 검증한다.
  public void verify(PublicKey publicKey, int signerIndex) throws SignatureException {
    // Valid indexes run from 0 to signerInfoVec.size() - 1.
    if(signerIndex < 0 || signerIndex >= signerInfoVec.size())
      throw new SignatureException("\uc11c\uba85\uc790 \uc815\ubcf4(SignerInfo)\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc798\ubabb\ub41c \uc778\ub371\uc2a4\uc785\ub2c8\ub2e4.");

    SignerInfo signerInfo = (SignerInfo)signerInfoVec.elementAt(signerIndex);
    Attribute[] authAttributes = signerInfo.getAuthAttrs();
    try {
      AlgorithmID mdAlgID = signerInfo.getDigestAlgorithm();
      // The digest is taken from the digest stream, so it reflects only the content read so far.
      // Read the content to end of stream before calling verify.
      byte[] digest = getMessageDigest(mdAlgID);
      if (authAttributes != null) {
        byte[] digest1 = getSignedDigest(signerIndex);
        if (!BlockUtil.equals(digest, digest1))
          throw new SignatureException("\uc11c\uba85 \uac80\uc99d \uc624\ub958 \ubc1c\uc0dd!");

        MessageDigest md = MessageDigest.getInstance(mdAlgID.getImplementationName(), "JLOCK");
        // When authenticated attributes are present, the content digest is first matched against
        // the digest carried in those attributes. The value then compared with the signature is
        // the digest of the attributes' DER encoding as a SET.
        digest = md.digest(DERCoder.encode(new SET(authAttributes))); //CONTEXT[0]을 UNIVERSAL SET으로 바꾸어 블록화...(DER로 만들때는 바뀌기 때문에...)
      }
      //signerInfo의 encDigest는 내용 암호화 키로 암호화되어 있으므로 먼저 복호화한다.
      AlgorithmID contEncAlgID = encContentInfoStream.getEncAlgorithm();
      // The algorithm parameter must hold the IV as a byte array.
      IvParameterSpec ivParamSpec = new IvParameterSpec((byte[])contEncAlgID.getParameter().getValue());
      Cipher cipher = Cipher.getInstance(contEncAlgID.getImplementationName(), "JLOCK");
      cipher.init(Cipher.DECRYPT_MODE, symmetricKey, ivParamSpec, null);
      // The decrypted digest replaces encDigest on the signer info, so that field holds the
      // decrypted value from this point on. The key and IV come from the content encryption, so
      // setupCipher must have run first.
      signerInfo.encDigest = cipher.doFinal(signerInfo.encDigest);

      byte[] digest2 = signerInfo.getDigest(publicKey);
      if (!BlockUtil.equals(digest, digest2))
        throw new SignatureException("\uc11c\uba85 \uac80\uc99d \uc624\ub958 \ubc1c\uc0dd!");
    }
    catch (Exception e) {
      // Every failure, including the digest mismatches above, leaves as a SignatureException with
      // the cause's message appended.
      throw new SignatureException("\uc11c\uba85 \uac80\uc99d \uc624\ub958: " + e.getMessage());
    }
  }
}
