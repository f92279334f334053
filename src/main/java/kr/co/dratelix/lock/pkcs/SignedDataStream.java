/*
 * Creates and reads the signed-data structure, with the content passed through a stream. To create
 * one, the caller supplies a content stream and a mode and adds signers, which registers their
 * digest algorithms. toASN1 then routes the content through a digesting stream: in IMPLICIT mode
 * the content is embedded and read during encoding, and in EXPLICIT mode it is drained first. Each
 * signer gets this object as its digest provider, so signatures use the digests computed here. On
 * decode, the version, digest algorithms and content type are read first. Certificates, CRLs and
 * signer infos are read only in notifyEOF, which runs once the content stream reaches its end, or
 * at once when there is no content. verify therefore works only after the content has been fully
 * read.
 */
package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.ASN1Type;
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
import kr.co.dratelix.lock.x509.X509CRL;
import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.SignatureException;

/**
 * PKCS #7 SignedData를 스트림으로 처리한다.
 * <pre>
 * SignedData ::= SEQUENCE {
 *   version Version,
 *   digestAlgorithms DigestAlgorithmIdentifiers,
 *   contentInfo ContentInfo,
 *   certificates [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
 *   crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *   signerInfos SignerInfos }
 * </pre>
 * [사용법]<p>
 * 1. 생성하는 경우: SignedDataStream(InputStream, IMPLICIT) + addSignerInfo(SignerInfo)로 서명자를 더한 후
 * writeTo(OutputStream)로 인코딩한다. 내용은 인코딩하면서 읽고 다이제스트한다.<br>
 * 2. 수신하는 경우: SignedDataStream(InputStream) + getInputStream()으로 내용을 끝까지 읽은 후
 * verify(PublicKey, int)로 검증한다.
 */
public class SignedDataStream implements ContentStream, DigestProvider, EOFListener {

  /** 내용을 포함한다. */
  public static final int IMPLICIT = 1;
  /** 내용을 포함하지 않는다 (분리된 서명). */
  public static final int EXPLICIT = 2;

  /**
   * Version defaults to 1 for new structures. decode overwrites it.
   */
  int version = 1;
  /** 생성할 때는 서명할 내용, 디코딩한 후에는 다이제스트하면서 읽는 내용 */
  InputStream inStream;
  /** 디코딩 중인 SignedData SEQUENCE의 내용 */
  DERInputStream signedDataStream;
  /**
   * Created in the protected constructor with this object as owner. Every constructor here chains
   * to it, so this field is never null.
   */
  DigestAlgorithms digestAlgorithms;
  ObjectID contType = ObjectID.pkcs7_data;
  Vector signerInfoVec;
  /**
   * IMPLICIT embeds the content. EXPLICIT only digests it, for a detached signature.
   */
  int codingMode = IMPLICIT;
  X509Certificate[] x509Certificates;
  X509CRL[] x509Crls;

  protected SignedDataStream() {
    digestAlgorithms = new DigestAlgorithms(this);
  }

  /**
   * DER/BER 인코딩된 SignedData를 디코딩한다. 내용은 getInputStream()으로 읽는다.
   */
  public SignedDataStream(InputStream is) throws IOException, PKCSException {
    // this() must run first: decode calls setAlgorithms on digestAlgorithms.
    this();
    decode(is);
  }

  /**
   * 서명할 내용으로 객체를 만든다.
   * @param content 내용을 읽을 스트림
   * @param mode IMPLICIT (내용 포함) 또는 EXPLICIT (분리된 서명)
   */
  public SignedDataStream(InputStream content, int mode) {
    this();
    inStream = content;
    codingMode = mode;
  }


  /** 서명자를 더한다. 그 다이제스트 알고리즘이 없으면 다이제스트 알고리즘에도 더한다. */
  public void addSignerInfo(SignerInfo signerInfo) {
    // The vector is created lazily. getSignerInfos and toASN1 treat null as no signers.
    if (signerInfoVec == null)
      signerInfoVec = new Vector();
    signerInfoVec.addElement(signerInfo);
    // The signer will ask this object for the content digest when its signature is computed or
    // checked.
    signerInfo.digestProvider = this;
    // Each digest algorithm is registered once. For example, two signers that both use SHA-1 leave
    // a single entry in the digestAlgorithms SET.
    if (!digestAlgorithms.isAvailable(signerInfo.getDigestAlgorithm()))
      digestAlgorithms.setAlgorithm(signerInfo.getDigestAlgorithm());
  }

  public void decode(InputStream is) throws IOException, PKCSException {
    if (!(is instanceof DERInputStream))
      is = new DERInputStream(is);

    signedDataStream = ((DERInputStream) is).readSequence();
    // readSequence gives a stream over the SEQUENCE contents. Version, digest algorithms and
    // contentInfo must be read in that order.
    version = signedDataStream.readInteger().intValue();
    try {
      // The algorithms must be known before the content is wrapped below, so that every listed
      // digest is computed while the content is read.
      digestAlgorithms.setAlgorithms((AlgorithmID[]) SEQUENCE.parse(DERCoder.decode(signedDataStream),
          AlgorithmID.class));
    } catch (ASN1Exception e) {
      throw new PKCSException("다이제스트 알고리즘 파싱 오류: " + e.getMessage());
    }

    DERInputStream contInfo = signedDataStream.readSequence();
    contType = contInfo.readOid();
    // A missing [0] content field means a detached signature or a certificate list. The trailing
    // fields are read at once, so certificates and signers are available when decode returns.
    if (contInfo.nextTag() == -1) {
      // 내용이 없으면 (분리된 서명, 인증서 목록) 나머지를 바로 읽는다.
      notifyEOF();
      return;
    }
    // readConSpec opens the explicit [0] wrapper around the content OCTET STRING.
    DERInputStream content = contInfo.readConSpec();
    try {
      inStream = digestAlgorithms.getDigestInputStream(content.readOctetString(), true);
    } catch (NoSuchAlgorithmException e) {
      throw new PKCSException(e.getMessage());
    }
    // The content and the trailing fields share one underlying stream. The EOF wrapper calls
    // notifyEOF only after the content bytes are consumed, which is the earliest point the signer
    // infos can be read.
    inStream = new NotifyEOFInputStream(inStream);
    ((NotifyEOFInputStream) inStream).addEOFListener(this);
  }

  /**
   * 내용 다음의 인증서, CRL, 서명자 정보를 읽는다. 내용을 끝까지 읽으면 불린다.
   */
  public void notifyEOF() throws IOException {
    try {
      // The optional [0] certificates must be checked before the optional [1] CRLs, because the
      // fields appear in that order.
      if (signedDataStream.nextTag() == 0)
        x509Certificates = (X509Certificate[]) parseImplicitSet(X509Certificate.class);
      if (signedDataStream.nextTag() == 1)
        x509Crls = (X509CRL[]) parseImplicitSet(X509CRL.class);
      // The signer SET is mandatory. Any earlier signer list is replaced by the decoded one.
      ASN1Structure[] signers = SEQUENCE.parse(DERCoder.decode(signedDataStream), SignerInfo.class);
      signerInfoVec = new Vector();
      for (int i = 0; i < signers.length; i++) {
        ((SignerInfo) signers[i]).digestProvider = this;
        signerInfoVec.addElement(signers[i]);
      }
    } catch (ASN1Exception e) {
      // Parse errors become IOException because this method runs from inside a stream read.
      throw new IOException("서명자 정보 파싱 오류: " + e.getMessage());
    }
  }

  private ASN1Structure[] parseImplicitSet(Class cls) throws ASN1Exception, IOException {
    // The context-tagged element is decoded, re-tagged as a SET and then parsed into objects of
    // the given class.
    ConSpec cs = (ConSpec) DERCoder.decode(signedDataStream);
    cs.setImplicitTag(ASN1Type.Set);
    return SEQUENCE.parse((ASN1) cs.getValue(), cls);
  }

  public byte[] getMessageDigest(AlgorithmID algID) throws NoSuchAlgorithmException {
    return digestAlgorithms.getDigest(algID);
  }

  /** @return 서명자의 인증 속성 messageDigest의 값 */
  byte[] getSignedDigest(int signerIndex) {
    // The first messageDigest attribute's first value is returned. If no such attribute exists,
    // IllegalStateException is thrown.
    Attribute[] attrs = ((SignerInfo) signerInfoVec.elementAt(signerIndex)).getAuthAttrs();
    for (int i = 0; i < attrs.length; i++)
      if (attrs[i].getType().equals(ObjectID.messageDigest))
        return (byte[]) attrs[i].getValue()[0].getValue();
    throw new IllegalStateException("messageDigest 속성이 없습니다.");
  }

  /** @return 내용 (디코딩한 경우 끝까지 읽어야 서명자 정보가 읽힌다) */
  public InputStream getInputStream() {
    // On a decoded object with no content this is null. On a sender object it is the unread
    // content.
    return inStream;
  }

  public ObjectID getType() {
    return ObjectID.pkcs7_signedData;
  }

  public int getVersion() {
    return version;
  }

  /** @return 서명자 정보들 */
  public SignerInfo[] getSignerInfos() {
    // Returns an empty array rather than null when no signer was added or decoded.
    SignerInfo[] signers = new SignerInfo[signerInfoVec == null ? 0 : signerInfoVec.size()];
    if (signerInfoVec != null)
      signerInfoVec.copyInto(signers);
    return signers;
  }

  public X509Certificate[] getCertificates() {
    return x509Certificates;
  }

  public void setCertificates(X509Certificate[] certificates) {
    x509Certificates = certificates;
  }

  public X509CRL[] getCRLs() {
    return x509Crls;
  }

  public void setCRLs(X509CRL[] crls) {
    x509Crls = crls;
  }

  public ASN1 toASN1() throws PKCSException {
    // Passes -1 as the block size for the embedded content.
    return toASN1(-1);
  }

  /**
   * 바깥 SEQUENCE는 무한길이이므로 DERCoder.encodeTo가 앞에서부터 쓰며, 내용을 다이제스트한 다음에
   * 서명자 정보의 서명이 계산된다 (writeTo를 쓴다).
   */
  protected ASN1 toASN1(int blocksize) throws PKCSException {
    // By default the contentInfo carries only the content type, which is what EXPLICIT mode and a
    // missing content stream produce.
    ContentInfoStream contentInfo = new ContentInfoStream(contType);
    if (inStream != null) {
      try {
        // Content read through this stream updates every registered digest. The digests are
        // complete only once it reaches its end.
        InputStream digested = digestAlgorithms.getDigestInputStream(inStream, true);
        if (codingMode == IMPLICIT) {
          // In IMPLICIT mode the content is read while the DataStream is encoded, so the digests
          // finish before the signer SET later in the outer SEQUENCE is written.
          contentInfo = new ContentInfoStream(new DataStream(digested, blocksize));
        } else {
          // In EXPLICIT mode the content is drained and discarded here, so the digests exist
          // before any signature is computed.
          byte[] buf = new byte[4096];
          while (digested.read(buf) != -1)
            ;
        }
      } catch (NoSuchAlgorithmException e) {
        throw new PKCSException("다이제스트 알고리즘이 구현되지 않았습니다: " + e.getMessage());
      } catch (IOException e) {
        throw new PKCSException(e.getMessage());
      }
    }
    // The outer SEQUENCE is built with the true flag, as the comment above requires for writing
    // from the front.
    return toASN1(new SEQUENCE(true), contentInfo.toASN1());
  }

  /** SignedData의 구성요소를 seq에 더한다. */
  SEQUENCE toASN1(SEQUENCE seq, ASN1 contentInfo) throws PKCSException {
    try {
      seq.addComponent(new INTEGER(version));
      seq.addComponent(new SET(digestAlgorithms.getAlgorithms()));
      seq.addComponent(contentInfo);
      // Certificates and CRLs are added as [0] and [1] only when set. Their order matches the
      // decoder in notifyEOF.
      if (x509Certificates != null)
        seq.addComponent(new ConSpec(0, new SET(x509Certificates), true));
      if (x509Crls != null)
        seq.addComponent(new ConSpec(1, new SET(x509Crls), true));
      // With no signers an empty SET is still emitted, because signerInfos is not optional.
      seq.addComponent(signerInfoVec != null ? new SET(signerInfoVec) : new SET());
    } catch (ASN1Exception e) {
      throw new PKCSException(e.toString());
    }
    return seq;
  }

  /** DER(내용은 BER 무한길이)로 출력한다. */
  public void writeTo(OutputStream os) throws IOException {
    try {
      DERCoder.encodeTo(toASN1(), os);
    } catch (PKCSException e) {
      throw new IOException(e.toString());
    }
  }

  /**
   * 지정한 서명자의 서명을 내용 다이제스트와 비교하여 검증한다. 디코딩한 경우 내용을 끝까지 읽은
   * 후에 부른다.
   */
  public void verify(PublicKey publicKey, int signerIndex) throws SignatureException {
    // Index errors are reported as SignatureException instead of an array exception.
    if (signerInfoVec == null || signerIndex < 0 || signerIndex >= signerInfoVec.size())
      throw new SignatureException("서명자 정보(SignerInfo)가 존재하지 않습니다. 잘못된 인덱스입니다.");
    SignerInfo signerInfo = (SignerInfo) signerInfoVec.elementAt(signerIndex);
    Attribute[] authAttributes = signerInfo.getAuthAttrs();
    try {
      AlgorithmID mdAlgID = signerInfo.getDigestAlgorithm();
      byte[] digest = getMessageDigest(mdAlgID);
      // With authenticated attributes the check has two steps. First the content digest must equal
      // the signed messageDigest attribute. Then the value compared with the signature becomes the
      // digest of the DER-encoded attribute SET. Without attributes, the content digest itself is
      // compared.
      if (authAttributes != null) {
        if (!BlockUtil.equals(digest, getSignedDigest(signerIndex)))
          throw new SignatureException("내용의 다이제스트가 서명된 다이제스트와 다릅니다.");
        MessageDigest md = MessageDigest.getInstance(mdAlgID.getImplementationName(), "JLOCK");
        digest = md.digest(DERCoder.encode(new SET(authAttributes)));
      }
      // The digest returned by signerInfo.getDigest for the public key must match byte for byte.
      if (!BlockUtil.equals(digest, signerInfo.getDigest(publicKey)))
        throw new SignatureException("서명 값이 다이제스트와 다릅니다.");
    } catch (SignatureException e) {
      throw e;
    } catch (Exception e) {
      // Other failures, such as an unknown digest algorithm or a missing messageDigest attribute,
      // are reported as SignatureException.
      throw new SignatureException("서명 검증 오류: " + e.getMessage());
    }
  }

  public String toString() {
    return toString(false);
  }

  public String toString(boolean more) {
    StringBuffer sb = new StringBuffer();
    sb.append("버전: " + version + "\n");
    AlgorithmID[] algorithms = digestAlgorithms.getAlgorithms();
    sb.append("다이제스트 알고리즘: ");
    for (int i = 0; i < algorithms.length; i++)
      sb.append(i > 0 ? "," : "").append(algorithms[i].getName());
    sb.append("\n내용 타입: " + contType.getName() + "\n");
    if (x509Certificates != null)
      sb.append("인증서: " + x509Certificates.length + "\n");
    if (x509Crls != null)
      sb.append("CRL: " + x509Crls.length + "\n");
    SignerInfo[] signers = getSignerInfos();
    // With more set, each signer's detailed text is printed. Otherwise only the signer count is.
    if (more)
      for (int i = 0; i < signers.length; i++)
        sb.append("서명자 정보 " + (i + 1) + ": {\n" + signers[i].toString(true) + "}\n");
    else
      sb.append("서명자 정보: " + signers.length + "\n");
    return sb.toString();
  }
}
