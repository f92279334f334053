package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.Attribute;
import kr.co.dratelix.lock.asn1.BitString;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.Name;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.asn1.SET;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.lock.x509.X509PublicKeyInfo;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.Signature;
import kr.co.dratelix.security.SignatureException;

/**
 * PKCS#10 CertificationRequest의 구현 클래스<br><br>
 * 
 * PKCS#10은 인증기관에게 특정 유저에게 대한 공개키값을 인증해줄 것을 
 * 요청하기 위한 포맷으로 ASN.1 DER로 인코딩되는 형식이다.<br><br>
 * 
<pre>
CertificationRequest ::= SEQUENCE {
	certificationRequestInfo CertificationRequestInfo,
	signatureAlgorithm AlgorithmIdentifier,
	signature BIT STRING
}
CertificationRequestInfo ::= SEQUENCE {
	version INTEGER,
	subject Name,
	subjectPublicKeyInfo SubjectPublicKeyInfo,
	attributes [0] IMPLICITE Attributes OPTIONAL
}
Attributes ::= SET OF Attribute
Attribute ::= SEQUENCE {
	type AttributeType,
	values SET OF AttributeValue
}
AttributeType ::= OBJECT IDENTIFIER
AttributeValue ::= ANY
SubjectPublicKeyInfo ::= SEQUENCE {
	algorithm AlgorithmIdentifier,
	subjectPublicKey BITSTRING
}
</pre>
 **/
public class PKCS10CertRequest 
implements Serializable, CertificateRequest{

	private static final long serialVersionUID = -8675692929359541808L;
	private ASN1Info certificationRequest;
	private int version;
	private Name subject;
	private PublicKey publicKey;
	private Signature signatureAlg;
	private AlgorithmID signatureAlgorithmID;
	private Attribute[] attributes;
	private Class attributeCls = null;
	
	/** 바이트 배열에 들어있는 정보로부터 생성 **/
	public PKCS10CertRequest(byte[] derEncoded)
	throws PKCSException{
		try {
			// Parsing does not check the signature; callers must call verify for that.
			certificationRequest = new ASN1Info(derEncoded);
			parseCRInfo();
		} catch (ASN1Exception e) {
			throw new PKCSException(e.toString());
		}
	}
	
	/** InputStream을 통해 데이터를 읽어들인다. **/
	public PKCS10CertRequest(InputStream in)
	throws IOException, PKCSException{
		try {
			certificationRequest = new ASN1Info(in);
			parseCRInfo();
		} catch (ASN1Exception e) {
			throw new PKCSException(e.toString());
		}
	}
	
	/**
	 * 공개키와 Subject 정보를 이용하여 CertificateRequestInfo 구조의 정보를 생성한다.
	 * 이 생성자를 호출하여 생성하고 나서 sign() 메소드를 호출하여 사인값을 생성해야 한다.
	 * @param publicKey 공개키
	 * @param subject Subject 정보
	 */
	public PKCS10CertRequest(PublicKey publicKey, Name subject)
	throws InvalidKeyException{
		// Version 0 is the only version defined by PKCS#10.
		this.version = 0;
		this.publicKey = publicKey;
		this.subject = subject;
	}
	
	/**
	 * Each call grows the array by one and keeps the order of insertion; null entries are not
	 * rejected.
	 */
	public void addAttribute(Attribute attribute){
		if(attributes == null){
			attributes = new Attribute[1];
			attributes[0] = attribute;
		}
		else{
			Attribute []temp = new Attribute[attributes.length+1];
			System.arraycopy(attributes,0,temp,0,attributes.length);
			temp[attributes.length] = attribute;
			attributes = temp;
		}
	}
	
	/** CertificationRequestInfo 부분 생성 **/
	private ASN1 createCRInfo()
	throws ASN1Exception{
		SEQUENCE certRequest = new SEQUENCE();
		certRequest.addComponent(new INTEGER(version));
		certRequest.addComponent(subject.toASN1());
		certRequest.addComponent(DERCoder.decode(publicKey.getEncoded()));
		// A null array leaves the [0] field out entirely, but an empty array set through
		// setAttributes still writes an empty [0] SET.
		if(attributes != null)
			certRequest.addComponent(new ConSpec(0,new SET(attributes),true));
		return certRequest;
	}

	/**
	 * X509 확장 필드 정보를 구한다.
	 * @return 확장필드에 해당하는 Attributes[] 배열을 리턴한다.
	 */
	public Attribute[] getAttributes(){
		return attributes;
	}
		

	/**
	 * 핑거프린트 값을 구한다. 핑거프린트는 ASN1Info 영역의 핑거프린트가 동일하다.
	 * @return CertificateRequest 전체 영역의 핑거프린트 정보를 구한다.
	 */
	public byte[] getFingerprint(){
		return certificationRequest.getFingerprint();
	}
	
	/**
	 * 인증서 요청자의 공개키를 구한다.
	 * @return 인증서 요청자의 공개키 값
	 */
	public PublicKey getPublicKey(){
		return publicKey;
	}
	
	/**
	 * 요청자의 서명에 사용한 서명 알고리즘 ID를 구한다.
	 * @return 서명 알고리즘 ID
	 */
	public AlgorithmID getSigAlgorithmID(){
		return signatureAlgorithmID;
	}
	
	/**
	 * 인증 요청하였던 요청자의 이름 정보를 구한다.
	 * @return 요청자의 이름 정보
	 */
	public Name getSubject(){
		return subject;
	}

	
	/**
	 * 버전 필드의 정보를 구한다. 
	 * @return 버전 값
	 */
	public int getVersion(){
		return version;
	}

	private void parseCRInfo()
	throws PKCSException{
		ASN1 certificationRequestInfo;
		try{
			// CertificationRequestInfo 영역을 파싱한다.
			certificationRequestInfo = certificationRequest.getComponentAt(0);
			// 1.1. version
			version = ((BigInteger)certificationRequestInfo.getComponentAt(0).getValue()).intValue();
			// 1.2. Name
			subject = new Name(certificationRequestInfo.getComponentAt(1));
		}
		catch(ASN1Exception ce){
			throw new PKCSException(ce.toString());
		}
		// ASN1 errors from both the public key and the attributes reach the same catch and are
		// reported with the public-key message.
		try{
			// 1.3. SubjectPublicKeyInfo 공개키 정보 파싱
			publicKey = X509PublicKeyInfo.getPublicKey(certificationRequestInfo.getComponentAt(2));

			// attributes = [0] IMPLICIT Attributes OPTIONAL
			if(certificationRequestInfo.countComponents() > 3){
				// The [0] field is implicitly tagged, so its content has no SET tag of its own; it
				// is read as a sequence before its elements are parsed into Attribute objects.
				ASN1 attrObject = certificationRequestInfo.getComponentAt(3);
				(((ConSpec)attrObject)).setImplicitTag(ASN1Type.Sequence);
				if(attrObject.getAsn1Type().getTagNumber() != 0)
					throw new PKCSException(
						attrObject.getAsn1Type().getTagNumber()+
						"는 알 수 없는 ConSpec 태그입니다.");
				ASN1 sobj = (ASN1)attrObject.getValue();
				attributes = (Attribute[])SEQUENCE.parse(sobj, Attribute.class);
			}
		}
		catch(ASN1Exception ee){
			throw new PKCSException(
				"PublicKey를 생성할 수 없습니다: "+ee.toString());
		}
		catch(InvalidKeyException ke){
			throw new PKCSException(ke.toString());
		}
		
	}

	public void setAttributes(Attribute[] attributes){
		this.attributes = attributes;
	}
	
	/**
	 * 인증요청의 서명을 생성한다. 서명 알고리즘에 따라 NoSuchAlgorithmException이 발생할 수 있다.
	 * @param sigAlgorithm 서명 알고리즘 ID 값
	 * @param privateKey 서명을 위한 PrivateKey 값
	 */
	public void sign(AlgorithmID sigAlgorithm, PrivateKey privateKey) 
	throws SignatureException,InvalidKeyException,NoSuchAlgorithmException{
		signatureAlgorithmID = sigAlgorithm;
		signatureAlg = (Signature)signatureAlgorithmID.getInstance();
		try{
			// Attributes added after sign are not in the stored request until sign is called
			// again.
			ASN1 certificationRequestInfo = createCRInfo();
			signatureAlg.initSign(privateKey);
			// The signature covers the DER bytes of CertificationRequestInfo; verify later
			// re-reads these bytes with getFirstSequence, so both encodings must match byte for
			// byte.
			signatureAlg.update(new ASN1Info(certificationRequestInfo).toByteArray());
			BitString sigBits = new BitString(signatureAlg.sign());
			
			SEQUENCE certRequest = new SEQUENCE();
			// CertificationRequestInfo
			certRequest.addComponent(certificationRequestInfo);
			// SignatureAlgorithm
			certRequest.addComponent(signatureAlgorithmID.toASN1());
			// Signature
			certRequest.addComponent(sigBits);		
			// For an instance built from a key and a subject, certificationRequest is null until
			// this line, so toByteArray, writeTo, getFingerprint and toString need sign to run
			// first.
			certificationRequest = new ASN1Info(certRequest);
		}
		catch(ASN1Exception ae){
			// The message of the ASN1Exception is dropped here.
			throw new SignatureException("PKCS#10 인증서 요청을 서명할 수 없습니다.");
		}
	}

	/** 해당 인증서 요청을 바이트 배열로 생성 **/
	public byte[] toByteArray(){
		return certificationRequest.toByteArray();
	}
	
	public String toString(){
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("버전:").append(version).append("\n");
		if(subject != null)
			strbuf.append("소유자 DN: ").append(subject).append("\n");
		if(signatureAlgorithmID != null)
			strbuf.append("서명 알고리즘: ").append(signatureAlgorithmID.toString()).append("\n");
		if(publicKey != null)
			strbuf.append("[공개키]\n").append(publicKey);
		if(attributes != null) strbuf.append("속성이 존재함\n");
		else strbuf.append("속성 없음\n");
		strbuf.append("Fingerprint: ").append(JlockUtil.toString(getFingerprint())).append("\n");
		return strbuf.toString();
	}

	public boolean verify() 
	throws SignatureException{
		BitString signature = null;
		byte[] sigBytes = null;
		byte[] tobeSigned = null;
		try{
			// The signature algorithm is taken from the encoded request, and it replaces whatever
			// sign stored.
			signatureAlgorithmID = new AlgorithmID(certificationRequest.getComponentAt(1));
			signatureAlg = (Signature)signatureAlgorithmID.getInstance();
			signature = (BitString)certificationRequest.getComponentAt(2);
			sigBytes = (byte[])signature.getValue();
			tobeSigned = certificationRequest.getFirstSequence();
			// The request is checked against its own embedded public key, so a true result shows
			// only that the request was signed with the matching private key.
			signatureAlg.initVerify(publicKey);
			signatureAlg.update(tobeSigned);
			return signatureAlg.verify(sigBytes);
		}
		catch(ASN1Exception ae){
			throw new SignatureException(ae.getMessage());
		}
		catch(NoSuchAlgorithmException ne){
			throw new SignatureException(ne.getMessage());
		}
		catch(InvalidKeyException ie){
			throw new SignatureException(ie.getMessage());
		}
	}

	/**
	 * OutputStream으로 데이터를 출력한다.
	 * @param out 데이터를 쓰려는 OuputStream
	 */
	public void writeTo(OutputStream out)
	throws IOException{
		certificationRequest.writeTo(out);
	}
}
