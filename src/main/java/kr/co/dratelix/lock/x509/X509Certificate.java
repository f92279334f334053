package kr.co.dratelix.lock.x509;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.BitString;
import kr.co.dratelix.lock.asn1.ChoiceOfTime;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.Name;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.lock.x509.exts.BasicConstraints;
import kr.co.dratelix.lock.x509.exts.KeyUsage;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Principal;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.Signature;
import kr.co.dratelix.security.SignatureException;
import kr.co.dratelix.security.cert.CertificateEncodingException;
import kr.co.dratelix.security.cert.CertificateException;
import kr.co.dratelix.security.cert.CertificateExpiredException;
import kr.co.dratelix.security.cert.CertificateNotYetValidException;
import kr.co.dratelix.security.javautil.Set;

/**
 * X.509 공개키 인증서에 대한 접근 메소드 및 연산을 수행하는 클래스입니다.
 * 
 * @see		X509Certificate#setIssuerDN setIssuerDN
 * @see		X509Certificate#setPublicKey setPublicKey
 * @see		X509Certificate#setSerialNumber setSerialNumber
 * @see		X509Certificate#setSubjectDN setSubjectDN
 * @see		X509Certificate#setValidNotAfter setValidNotAfter
 * @see		X509Certificate#setValidNotBefore setValidNotBefore
 */
public class X509Certificate
		extends kr.co.dratelix.security.cert.X509Certificate
		implements ASN1Structure, Serializable {
	/**
	 * Only the parsed fields below are serialized, because the two ASN.1 forms that follow are
	 * transient.
	 */
	private static final long serialVersionUID = -2051155685897144314L;

	/**
	 * The whole Certificate sequence (TBS, algorithm, signature bit string), set by decoding or by
	 * sign().
	 */
	private transient ASN1Info certificate;
	/**
	 * The TBS part alone: parsed from component 0 of certificate, or built by putTBSCertificate().
	 */
	private transient ASN1Info tbsCertificate;

	/**
	 * Starts at 1 and is kept when the decoded TBS has no explicit [0] version field.
	 */
	private int version = 1;
	private BigInteger serialNo;
	private Signature signature;
	private AlgorithmID sigAlgorithm;
	private Name issuerDN;
	private ChoiceOfTime notBefore;
	private ChoiceOfTime notAfter;
	private Name subjectDN;
	private PublicKey subjectPubKey;
	private BigInteger issuerUID;
	private BigInteger subjectUID;
	private X509Extensions extensions;

	/**
	 * 공개키 인증서 전자서명을 위한 생성자입니다.
	 */
	public X509Certificate() {
		certificate = new ASN1Info();
	}

	/**
	 * X.509 공개키 인증서 디코딩을 위한 생성자입니다.
	 * 
	 * @param encoded 공개키 인증서
	 * @throws CertificateException 공개키 인증서를 디코딩 할 수 없는 경우
	 * @see		#decode
	 */
	public X509Certificate(byte[] encoded) throws CertificateException {
		// Both ASN.1 and extension errors surface as CertificateException, carrying the cause's
		// toString().
		try {
			certificate = new ASN1Info(encoded);
			if (certificate != null) {
				getFields();
			}
		} catch (ASN1Exception ae) {
			throw new CertificateException(ae.toString());
		} catch (X509ExtensionException xe) {
			throw new CertificateException(xe.toString());
		}
	}

	/**
	 * X.509 공개키 인증서 디코딩을 위한 생성자입니다.
	 * 
	 * @param is 입력 스트림
	 * @throws IOException 입력 스트림 처리 도중 문제가 발생한 경우
	 * @see		#decode
	 */
	public X509Certificate(InputStream is)
			throws IOException, CertificateException {
		decode(is);
	}

	/**
	 * 일반 X.509 확장자를 X.509 공개키 인증서에 추가합니다.
	 * 
	 * @param extension 확장자
	 * @throws X509ExtensionException 추가한 확장자의 값에 대해 치명적 오류 발생시
	 */
	public void addExtension(X509BasicExtension extension)
			throws X509ExtensionException {
		if (extensions == null) {
			extensions = new X509Extensions();
		}
		extensions.addExtension(extension);
	}

	/**
	 * Checks against the current time.
	 */
	public void checkValidity()
			throws CertificateExpiredException, CertificateNotYetValidException {
		checkValidity(new Date());
	}

	/**
	 * Both bounds are inclusive, so a date equal to notBefore or notAfter passes. Needs both dates
	 * set, by decoding or by the setters.
	 */
	public void checkValidity(Date date)
			throws CertificateExpiredException, CertificateNotYetValidException {
		if (date.before(notBefore.getDate())) {
			throw new CertificateNotYetValidException();
		}
		if (date.after(notAfter.getDate())) {
			throw new CertificateExpiredException();
		}
	}

	/**
	 * 공개키 인증서에 첨부된 X.509 확장자의 개수를 반환합니다.
	 * 
	 * @return 확장자의 개수
	 * @see		#addExtension
	 * @see		#listExtensions
	 */
	public int countExtensions() {
		if (extensions == null) {
			return 0;
		} else {
			return extensions.countExtensions();
		}
	}

	/**
	 * 공개키 인증서를 디코딩합니다.
	 * 
	 * @param is 공개키 인증서
	 * @throws IOException 입력 스트림을 처리할 수 없는 경우
	 * @throws CertificateException 인증서를 디코딩할 수 없는 경우
	 */
	public void decode(InputStream is)
			throws IOException, CertificateException {
		try {
			certificate = new ASN1Info(is);
			if (certificate != null) {
				getFields();
			}
		} catch (ASN1Exception ae) {
			throw new CertificateException(ae.toString());
		} catch (X509ExtensionException xe) {
			// Extension errors here come out unchecked, unlike in the byte-array constructor.
			throw new RuntimeException(xe.getMessage());
		}
	}

	/* ASN1 인터페이스 메소드 */
	public void decode(ASN1 source) throws ASN1Exception {
		certificate = new ASN1Info(source);
		try {
			if (certificate != null) {
				getFields();
			}
		} catch (Exception ae) {
			throw new ASN1Exception(ae.toString());
		}
	}

	/**
	 * Returns -1 when there are no extensions, no basic constraints extension, or any error while
	 * reading it; otherwise the value of getPLC().
	 */
	public int getBasicConstraints() {
		if (extensions == null) {
			return -1;
		}

		try {
			BasicConstraints bc = (BasicConstraints) extensions.getExtension(BasicConstraints.oid);

			if (bc == null) {
				return -1;
			} else {
				return bc.getPLC();
			}
		} catch (Exception e) {
			// 확장자가 없거나 치명적 오류...
		}

		return -1;
	}

	/**
	 * Returns null, not an empty set, when the certificate has no extensions.
	 */
	public Set getCriticalExtensionOIDs() {
		if (extensions == null) {
			return null;
		} else {
			return extensions.getCriticalExtensionOIDs();
		}
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return toByteArray();
	}

	/**
	 * 지정한 객체 식별자에 해당하는 확장자를 반환합니다.
	 * 
	 * @param oid 객체 식별자
	 * @return X.509 확장자
	 * @throws X509ExtensionInitException 확장자 생성 과정에서 오류 발생시
	 * @see		#listExtensions
	 * @see		#countExtensions
	 */
	public X509BasicExtension getExtension(ObjectID oid)
			throws X509ExtensionInitException {
		if (extensions == null) {
			return null;
		} else {
			return extensions.getExtension(oid);
		}
	}

	public byte[] getExtensionValue(String id) {
		if (extensions == null) {
			return null;
		} else {
			return extensions.getExtensionValue(id);
		}
	}

	/**
	 * Reads the TBS components by position. The optional explicit [0] version comes first; when it
	 * is present, every later index shifts by one through pos.
	 */
	private void getFields()
			throws X509ExtensionException, CertificateException {
		int pos = 0;
		ASN1 temp = null;

		try {
			tbsCertificate = new ASN1Info(certificate.getComponentAt(0));
			temp = tbsCertificate.getComponentAt(0);
		} catch (ASN1Exception ae) {
			throw new CertificateException(ae.toString());
		}

		if (temp.instanceOf(ASN1Type.ConSpec)) {
			BigInteger wrap = (BigInteger) ((ASN1) temp.getValue())
					.getValue();
			// The encoded value is one less than the version, so an encoded 2 gives version 3.
			version = wrap.intValue() + 1;

			++pos;
		}

		try {
			serialNo = (BigInteger) tbsCertificate
					.getComponentAt(pos).getValue();
			sigAlgorithm = new AlgorithmID(tbsCertificate
					.getComponentAt(pos + 1));
			issuerDN = new Name(tbsCertificate
					.getComponentAt(pos + 2));

			ASN1Info validity = new ASN1Info(
					tbsCertificate.getComponentAt(pos + 3));
			notBefore = new ChoiceOfTime(validity.getComponentAt(0));
			notAfter = new ChoiceOfTime(validity.getComponentAt(1));

			subjectDN = new Name(tbsCertificate
					.getComponentAt(pos + 4));
			// The public key info is held in temp and converted only after the optional fields, so
			// ASN.1 errors in them are reported first.
			temp = tbsCertificate.getComponentAt(pos + 5);

			// The remaining components are optional context tags: [1] issuer UID, [2] subject UID
			// and [3] extensions. Other tags are skipped.
			for (int i = pos + 6; i < tbsCertificate.countComponents(); i++) {
				ConSpec param = (ConSpec) tbsCertificate.getComponentAt(i);

				if (param.getAsn1Type().getTagNumber() == 1) {
					// The UIDs are read as implicitly tagged BIT STRINGs, and their bytes are
					// taken as an unsigned magnitude.
					param.setImplicitTag(ASN1Type.BitString);
					issuerUID = new BigInteger(1, (byte[]) ((ASN1) param
							.getValue()).getValue());
				} else if (param.getAsn1Type().getTagNumber() == 2) {
					param.setImplicitTag(ASN1Type.BitString);
					subjectUID = new BigInteger(1, (byte[]) ((ASN1) param
							.getValue()).getValue());
				} else if (param.getAsn1Type().getTagNumber() == 3) {
					extensions = new X509Extensions((ASN1) param.getValue());
				}
			}
		} catch (ASN1Exception ae) {
			throw new CertificateException(ae.toString());
		}

		try {
			// An unusable key makes the whole decode fail with CertificateException.
			subjectPubKey = X509PublicKeyInfo.getPublicKey(temp);
		} catch (InvalidKeyException ike) {
			throw new CertificateException(ike.getMessage());
		}
	}

	public byte[] getFingerprint() {
		return certificate.getFingerprint();
	}

	public byte[] getFingerprint(AlgorithmID algid) {
		return certificate.getFingerprint(algid);
	}

	public Principal getIssuerDN() {
		return issuerDN;
	}

	public boolean[] getIssuerUniqueID() {
		if (issuerUID == null) {
			return null;
		} else {
			String bits = issuerUID.toString(2);

			return getUID(bits);
		}
	}

	/**
	 * Returns null when there is no key usage extension or it cannot be read.
	 */
	public boolean[] getKeyUsage() {
		if (extensions == null) {
			return null;
		}

		try {
			KeyUsage ku = (KeyUsage) extensions.getExtension(KeyUsage.oid);

			if (ku == null) {
				return null;
			} else {
				return ku.toBooleans();
			}
		} catch (Exception e) {
			// 확장자가 없거나 치명적 오류...
		}

		return null;
	}

	public Set getNonCriticalExtensionOIDs() {
		if (extensions == null) {
			return null;
		} else {
			return extensions.getNonCriticalExtensionOIDs();
		}
	}

	public Date getNotAfter() {
		return notAfter.getDate();
	}

	public Date getNotBefore() {
		return notBefore.getDate();
	}

	public PublicKey getPublicKey() {
		return subjectPubKey;
	}

	/**
	 * 일련번호를 반환합니다.
	 * 
	 * @return 일련번호
	 * @see		#setSerialNumber
	 */
	public BigInteger getSerialNumber() {
		return serialNo;
	}

	/**
	 * 서명알고리즘 이름을 반환합니다.
	 * 
	 * @return 서명알고리즘 이름
	 * @see		#getSignatureAlgorithm
	 * @see		#getSigAlgOID
	 * @see		#getSigAlgParams
	 */
	public String getSigAlgName() {
		return sigAlgorithm.getName();
	}

	/**
	 * 서명알고리즘 객체 식별자를 반환합니다.
	 * 
	 * @return 서명알고리즘 객체 식별자
	 * @see		#getSigAlgName
	 * @see		#getSigAlgParams
	 */
	public String getSigAlgOID() {
		return sigAlgorithm.getOID();
	}

	/**
	 * 서명알고리즘 매개변수를 반환합니다.
	 * 
	 * @return 서명알고리즘 매개변수
	 * @see		#getSigAlgOID
	 * @see		#getSigAlgName
	 */
	public byte[] getSigAlgParams() {
		try {
			ASN1 param = sigAlgorithm.getParameter();

			if (param == null) {
				return null;
			} else {
				return new ASN1Info(param).toByteArray();
			}
		} catch (ASN1Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * 서명값을 반환합니다.
	 * 
	 * @return 서명값
	 * @see		#getTBSCertificate
	 */
	public byte[] getSignature() {
		try {
			// Component 2 of the certificate is the signature bit string, after the TBS (0) and
			// the algorithm (1).
			BitString sig = (BitString) certificate.getComponentAt(2);

			return (byte[]) sig.getValue();
		} catch (ASN1Exception ae) {
			throw new RuntimeException(ae.toString());
		}
	}

	/**
	 * 서명알고리즘을 반환합니다.
	 * 
	 * @return 서명알고리즘
	 * @see		#getSigAlgName
	 * @see		#getSigAlgOID
	 * @see		#getSigAlgParams
	 */
	public AlgorithmID getSignatureAlgorithm() {
		return sigAlgorithm;
	}

	public Principal getSubjectDN() {
		return subjectDN;
	}

	public boolean[] getSubjectUniqueID() {
		if (subjectUID == null) {
			return null;
		} else {
			String bits = subjectUID.toString(2);

			return getUID(bits);
		}
	}

	/**
	 * 전자서명 대상이 된 TBS 인증서를 바이트열로 반환합니다.
	 * 
	 * @return TBS 인증서
	 * @throws CertificateEncodingException TBS 인증서를 바이트열로 변환할 수 없는 경우
	 * @see		#getSignature
	 */
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		// A decoded or signed certificate returns its stored TBS bytes unchanged. Otherwise the
		// TBS is built from the current fields.
		try {
			if (certificate != null && certificate.toASN1() != null) {
				return certificate.getFirstSequence();
			} else {
				putTBSCertificate();

				return tbsCertificate.toByteArray();
			}
		} catch (ASN1Exception ae) {
			throw new CertificateEncodingException(ae.toString());
		}
	}

	/**
	 * Gives one flag per binary digit, most significant first. For example 11 gives "1011", which
	 * becomes {true, false, true, true}.
	 */
	private boolean[] getUID(String bits) {
		boolean[] uid = new boolean[bits.length()];
		for (int i = 0; i < uid.length; i++) {
			uid[i] = (bits.charAt(i) == '1');
		}

		return uid;
	}

	public int getVersion() {
		return version;
	}

	/* Extension 검사 */
	public boolean hasExtensions() {
		if (extensions == null) {
			return false;
		} else {
			return extensions.hasExtensions();
		}
	}

	/**
	 * 처리할 수 없는 치명적 확장자가 있는지 확인합니다.
	 * 
	 * @return 처리할 수 없는 치명적 확장자가 있을 경우 true/없을 경우 false
	 */
	public boolean hasUnsupportedCriticalExtension() {
		if (extensions == null) {
			return false;
		} else {
			return extensions.hasUnsupportedCriticalExtension();
		}
	}

	/**
	 * 포함되어 있는 X.509 확장자 목록을 반환합니다.
	 * 
	 * @return 확장자 목록
	 * @see		#addExtension
	 * @see		#countExtensions
	 */
	public Enumeration listExtensions() {
		if (extensions == null) {
			return null;
		} else {
			return extensions.listExtensions();
		}
	}

	/**
	 * Every required field must be set, or encoding fails with a message naming it.
	 */
	private void putTBSCertificate() throws CertificateEncodingException {
		SEQUENCE tbsCert = null;

		if (serialNo == null) {
			throw new CertificateEncodingException("일련번호가 설정되지 않았습니다.");
		}
		if (sigAlgorithm == null) {
			throw new CertificateEncodingException("서명 알고리즘이 설정되지 않았습니다.");
		}
		if (issuerDN == null) {
			throw new CertificateEncodingException("발급자가 설정되지 않았습니다.");
		}
		if (notBefore == null) {
			throw new CertificateEncodingException("유효기간 시작일자가 설정되지 않았습니다.");
		}
		if (notAfter == null) {
			throw new CertificateEncodingException("유효기간 종료일자가 설정되지 않았습니다.");
		}
		if (subjectDN == null) {
			throw new CertificateEncodingException("소유자가 설정되지 않았습니다.");
		}
		if (subjectPubKey == null) {
			throw new CertificateEncodingException("공개키가 설정되지 않았습니다.");
		}

		// The version follows from the content: it becomes 2 when a UID is set, then 3 when
		// extensions are non-empty. An empty extension set is dropped, so no [3] tag is written
		// for it.
		if (issuerUID != null || subjectUID != null) {
			version = 2;
		}
		if (extensions != null) {
			if (extensions.hasExtensions()) {
				version = 3;
			} else {
				extensions = null;
			}
		}

		try {
			tbsCert = new SEQUENCE();

			// A v1 TBS has no version field. Otherwise the field holds version minus one, so v3 is
			// encoded as 0 tagged INTEGER 2.
			if (version > 1) {
				tbsCert.addComponent(new ConSpec(0,
						new INTEGER(version - 1)));
			}
			tbsCert.addComponent(new INTEGER(serialNo));
			tbsCert.addComponent(sigAlgorithm.toASN1());
			tbsCert.addComponent(issuerDN.toASN1());

			SEQUENCE validity = new SEQUENCE();
			validity.addComponent(notBefore.toASN1());
			validity.addComponent(notAfter.toASN1());
			tbsCert.addComponent(validity);

			tbsCert.addComponent(subjectDN.toASN1());
			// The key's own encoding is parsed back into ASN.1 so it nests as a component of the
			// TBS.
			tbsCert.addComponent(DERCoder.decode(subjectPubKey.getEncoded()));

			if (issuerUID != null) {
				BitString bs = new BitString(issuerUID.toByteArray());
				// Tags 1 and 2 take the true flag, which matches getFields reading them back as
				// implicit BIT STRINGs. Tag 3 is built without it.
				tbsCert.addComponent(new ConSpec(1, bs, true));
			}
			if (subjectUID != null) {
				BitString bs = new BitString(subjectUID.toByteArray());
				tbsCert.addComponent(new ConSpec(2, bs, true));
			}
			if (extensions != null) {
				tbsCert.addComponent(new ConSpec(3, extensions.toASN1()));
			}

			tbsCertificate = new ASN1Info(tbsCert);
		} catch (ASN1Exception ae) {
			throw new CertificateEncodingException(ae.getMessage());
		} catch (X509ExtensionException e) {
			throw new CertificateEncodingException(e.getMessage());
		}
	}

	/**
	 * 포함되어 있는 인증서 확장자를 모두 삭제합니다.
	 * 
	 * @see		#addExtension
	 * @see		#getExtension
	 * @see		#listExtensions
	 * @see		#removeExtension
	 */
	public void removeAllExtensions() {
		// Setting the field to null makes countExtensions return 0 and leaves tag [3] out of the
		// next encoding.
		if (extensions != null) {
			extensions.removeAllExtensions();
		}

		extensions = null;
	}

	/**
	 * 지정한 객체 식별자에 해당하는 인증서 확장자를 삭제합니다.
	 * 
	 * @param oid 객체 식별자
	 * @see		#addExtension
	 * @see		#listExtensions
	 * @see		#removeAllExtensions
	 * @return 성공시 true/실패시 false
	 */
	public boolean removeExtension(ObjectID oid) {
		if (extensions == null) {
			return false;
		} else {
			return extensions.removeExtension(oid);
		}
	}

	/**
	 * 발급자를 설정합니다.
	 * 
	 * @param issuer 발급자
	 * @throws IllegalArgumentException 발급자를 Name클래스로 캐스팅 불가능인 경우
	 */
	public void setIssuerDN(Principal issuer) throws IllegalArgumentException {
		// A Principal that is not a Name is rejected here. A null passes and is only refused
		// later, by putTBSCertificate.
		try {
			issuerDN = (Name) issuer;
		} catch (Exception e) {
			throw new IllegalArgumentException("발급자가 Name의 인스턴스가 아닙니다.");
		}
	}

	/**
	 * 발급자 고유번호를 설정합니다.
	 * 
	 * @param uid	발급자 고유번호
	 */
	public void setIssuerUniqueID(boolean[] uid) {
		// An empty array fails, because BigInteger cannot parse an empty digit string.
		issuerUID = new BigInteger(setUID(uid), 2);
	}

	/**
	 * 소유자의 공개키를 설정합니다.
	 * 
	 * @param subjectPubKey	공개키
	 * @see		#getPublicKey
	 * @throws InvalidKeyException
	 */
	public void setPublicKey(PublicKey subjectPubKey) throws InvalidKeyException {
		this.subjectPubKey = subjectPubKey;
	}

	/**
	 * 일련번호를 설정합니다.
	 * 
	 * @param serialNo	일련번호
	 * @see		#getSerialNumber
	 */
	public void setSerialNumber(BigInteger serialNo) {
		this.serialNo = serialNo;
	}

	/**
	 * 소유자를 설정합니다.
	 * 
	 * @param subject	소유자
	 * @throws IllegalArgumentException 소유자를 Name클래스로 캐스팅 불가능인 경우
	 */
	public void setSubjectDN(Principal subject) throws IllegalArgumentException {
		try {
			subjectDN = (Name) subject;
		} catch (Exception e) {
			throw new IllegalArgumentException("소유자가 Name의 인스턴스가 아닙니다.");
		}
	}

	/**
	 * 소유자 고유번호를 설정합니다.
	 * 
	 * @param uid	소유자 고유번호
	 */
	public void setSubjectUniqueID(boolean[] uid) {
		subjectUID = new BigInteger(setUID(uid), 2);
	}

	/**
	 * Turns the flags into a binary digit string: {true, false, true, true} becomes "1011", which
	 * the callers parse as 11.
	 */
	private String setUID(boolean[] uid) {
		StringBuffer bits = new StringBuffer();
		for (int i = 0; i < uid.length; i++) {
			if (uid[i]) {
				bits.append('1');
			} else {
				bits.append('0');
			}
		}

		return bits.toString();
	}

	/**
	 * 유효기간 종료일자를 설정합니다.
	 * 
	 * @param notAfter	유효기간 종료일자
	 * @see		#getNotAfter
	 */
	public void setValidNotAfter(Date notAfter) {
		this.notAfter = new ChoiceOfTime(notAfter);
	}

	/**
	 * 유효기간 시작일자를 설정합니다.
	 * 
	 * @param notBefore	유효기간 시작일자
	 * @see		#getNotBefore
	 */
	public void setValidNotBefore(Date notBefore) {
		this.notBefore = new ChoiceOfTime(notBefore);
	}

	/**
	 * 인증서를 전자서명합니다.
	 * 
	 * @param algid 서명알고리즘 
	 * @param key 서명을 위해 사용될 개인키
	 * @throws CertificateException 인증서를 생성할 수 없는 경우
	 * @throws InvalidKeyException 유효하지 않은 개인키인 경우
	 * @throws NoSuchAlgorithmException 지정한 서명알고리즘을 제공하는 구현체가 없는 경우
	 */
	public void sign(AlgorithmID algid, PrivateKey key)
			throws CertificateException, InvalidKeyException,
			NoSuchAlgorithmException {
		sigAlgorithm = algid;
		signature = (Signature) sigAlgorithm.getInstance();

		putTBSCertificate();
		signature.initSign(key);
		try {
			// The signature covers the DER bytes of the TBS just built. certificate is replaced
			// only after signing succeeds.
			signature.update(tbsCertificate.toByteArray());

			BitString bits = new BitString(signature.sign());
			SEQUENCE x509cert = new SEQUENCE();
			x509cert.addComponent(tbsCertificate.toASN1());
			x509cert.addComponent(sigAlgorithm.toASN1());
			x509cert.addComponent(bits);

			certificate = new ASN1Info(x509cert);
		} catch (ASN1Exception ae) {
			throw new CertificateException(ae.getMessage());
		} catch (SignatureException se) {
			throw new CertificateException(se.getMessage());
		}
	}

	/* ASN1 인터페이스 메소드 */
	public ASN1 toASN1() {
		return certificate.toASN1();
	}

	public byte[] toByteArray() {
		return certificate.toByteArray();
	}

	public String toString() {
		return toString(false);
	}

	public String toString(boolean extensionDetails) {
		StringBuffer str = new StringBuffer();

		str.append("버전: X.509 v" + version + "\n");

		if (serialNo != null) {
			str.append("일련 번호: " + serialNo + "\n");
		}
		if (sigAlgorithm != null) {
			try {
				str.append("서명 알고리즘: " + sigAlgorithm.getImplementationName() + "\n");
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
		if (issuerDN != null) {
			str.append("발급자: " + issuerDN + "\n");
		}
		if (notBefore != null) {
			str.append("유효기간 시작일자: " + notBefore + "\n");
		}
		if (notAfter != null) {
			str.append("유효기간 종료일자: " + notAfter + "\n");
		}
		if (subjectDN != null) {
			str.append("소유자: " + subjectDN + "\n");
		}
		if (subjectPubKey != null) {
			str.append(subjectPubKey.toString());
		}
		if (issuerUID != null) {
			str.append("발급자 UID: " + issuerUID + "\n");
		}
		if (subjectUID != null) {
			str.append("소유자 UID: " + subjectUID + "\n");
		}
		str.append("\n");
		if (extensions != null) {
			if (extensionDetails) {
				str.append(extensions);
			} else {
				str.append("확장자: " + extensions.countExtensions() + "\n");
			}
		}
		str.append("인증서 Fingerprint(MD5): " + JlockUtil.toString(getFingerprint()) + "\n");

		return str.toString();
	}

	/**
	 * 인증서에 포함된 소유자 공개키로 전자서명을 검증합니다.
	 * 
	 * @throws CertificateException 전자서명을 검증할 수 없는 경우
	 * @throws InvalidKeyException 유효하지 않은 공개키인 경우
	 * @throws SignatureException 전자서명 검증 과정에서 오류 발생시
	 * @throws NoSuchAlgorithmException 지정한 서명알고리즘을 제공하는 구현체가 없는 경우
	 * @see		#verify(PublicKey, String)
	 */
	public void verify()
			throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		verify(subjectPubKey);
	}

	/**
	 * 인증서를 전자서명 검증합니다.
	 * 
	 * @param key 공개키
	 * @throws CertificateException 전자서명을 검증할 수 없는 경우
	 * @throws InvalidKeyException 유효하지 않은 공개키인 경우
	 * @throws SignatureException 전자서명 검증 과정에서 오류 발생시
	 * @throws NoSuchAlgorithmException 지정한 서명알고리즘을 제공하는 구현체가 없는 경우
	 * @see		#verify()
	 * @see		#verify(PublicKey, String)
	 */
	public void verify(PublicKey key)
			throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		verify(key, null);
	}

	/**
	 * 인증서를 전자서명 검증합니다.
	 * 
	 * @param key 공개키
	 * @param provider 서명검증에 사용된 전자서명 구현체 제공자 명
	 * @throws CertificateException 전자서명을 검증할 수 없는 경우
	 * @throws InvalidKeyException 유효하지 않은 공개키인 경우
	 * @throws NoSuchAlgorithmException 지정한 서명알고리즘을 제공하는 구현체가 없는 경우
	 * @throws SignatureException 전자서명 검증 과정에서 오류 발생시
	 * @see		#verify()
	 * @see		#verify(PublicKey)
	 */
	public void verify(PublicKey key, String provider)
			throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		// With no provider given, the "JLOCK" provider is used.
		if (provider == null) {
			signature =
				Signature.getInstance(sigAlgorithm.getOID(), "JLOCK");
		} else {
			signature =
				Signature.getInstance(sigAlgorithm.getOID(), provider);
		}
		BitString sig = null;
		byte[] sigBytes = null;
		byte[] seqBytes = null;

		try {
			sig = (BitString) certificate.getComponentAt(2);
			sigBytes = (byte[]) sig.getValue();
			// Verification runs over the stored bytes of the first component, not over a
			// re-encoding of the parsed fields.
			seqBytes = certificate.getFirstSequence();
		} catch (ASN1Exception ae) {
			throw new CertificateException(ae.toString());
		}

		signature.initVerify(key);
		signature.update(seqBytes);
		if (!signature.verify(sigBytes)) {
			throw new SignatureException("서명 검증 오류 발생!");
		}
	}

	public void writeTo(OutputStream os) throws IOException {
		certificate.writeTo(os);
	}

}
