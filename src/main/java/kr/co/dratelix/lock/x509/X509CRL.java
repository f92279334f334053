package kr.co.dratelix.lock.x509;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.BitString;
import kr.co.dratelix.lock.asn1.ChoiceOfTime;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.Name;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Principal;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.Signature;
import kr.co.dratelix.security.SignatureException;
import kr.co.dratelix.security.cert.CRLException;
import kr.co.dratelix.security.cert.Certificate;
import kr.co.dratelix.security.cert.X509CRLEntry;
import kr.co.dratelix.security.javautil.HashSet;
import kr.co.dratelix.security.javautil.Set;

/**
 * <code>X509CRL</code> 클래스는 X509 버젼 CRL의 구조를 정의한 클래스이다.
 * <p>CRL 구조는 인증서가 폐지되었을 때 폐지된 인증서에 대한 각종 정보를 포함한
 * 리스트를 의미한다.
 * <p>CRL 포멧은 다음과 같다.
 * <p><blockquote><pre>
 { CertList
 { SEQUENCE {
 tbsCertList TBSCertList,
 signatureAlgorithm AlgorithmIdentifier,
 signature BIT STRING }
 }
 <br>
 TBSCertList ::= SEQUENCE {
 { version Version OPTIONAL, (* 1 = v1,
 2 = v2*)
 signature AlgorithmIdentifier,
 issuer Name,
 thisUpdate ChoiceOfTime,
 nextUpdate ChoiceOfTime OPTIONAL,
 revokedCertificates REVOKED CERTIFICATES OPTIONAL,
 crlExtensions [0] EXPLICIT EXTENSIONS OPTIONAL
 }
 }
 </pre></blockquote>
 */
public class X509CRL extends kr.co.dratelix.security.cert.X509CRL
implements ASN1Structure {

	/**	X.509 CRL의 버젼			*/
	private int version		= 1;
	/**	CRL의 시그너쳐 정보를 갖는 개체	*/
	private Signature signature = null;
	/**	CRL 서명 알고리즘		*/
	private AlgorithmID sigAlgorithm = null;
	/**	CRL 개체의 발행 CA		*/
	private Name issuerDN	= null;
	/**	CRL의 최근 발행 시각	*/
	private ChoiceOfTime thisUpdate = null;
	/**	CRL의 다음 번 발행 시각	*/
	private ChoiceOfTime nextUpdate = null;
	/**	CRL의 일반적인 정보들		*/
	private ASN1Info certList	= null;
	/**	CRL 중 서명된 정보들			*/
	private ASN1Info tbsCertList	= null;
	/**	폐지된 인증서들의 정보를 가진 테이블	*/
	private Hashtable crlTable	= new Hashtable();
	/**	확장형	*/
	private X509Extensions extensions = null;

	/** <code>X509CRL</code>의 기본 생성자 */
	public X509CRL(){
		super();
		// Starts with an empty structure. The fields are filled by the setters, and certList is
		// rebuilt only by sign.
		certList = new ASN1Info();
	}
	/** ASN.1 구조 형식의 <code>X509CRL</code>을 초기화 시키는 생성자
	 * @param crl ASN.1 형식의 CRL
	 * @throws CRLException 생성 오류 발생 시
	 * */
	public X509CRL(byte[] crl) throws CRLException{
		super();
		try{
			certList = new ASN1Info(crl);
		}
		catch(ASN1Exception e){
			throw new CRLException(e.toString());
		}
		if(certList != null)
			getFields();
	}
	/** 입력 스트림을 사용하여 초기화 시키는 생성자
	 * @param is CRL이 저장되어 있는 입력 스트림
	 * @throws IOException 입력 중 오류 발생 시
	 * @throws CRLException 생성 오류 발생 시
	 */
	public X509CRL(InputStream is) throws IOException, CRLException{
		super();
		try{
			certList = new ASN1Info(is);
		}
		catch(ASN1Exception e){
			throw new CRLException(e.toString());
		}
		if(certList != null)
			getFields();
	}
	/**
	 * 폐지된 인증서의 정보를 CRL에 추가한다.
	 * @param revokedCert 폐지된 인증서의 정보
	 */
	public void addCertificate(RevokedCertificate revokedCert){
		// The table is keyed by serial number, so adding a second entry with an equal serial
		// replaces the first.
		crlTable.put(revokedCert.getSerialNumber(), revokedCert);
	}

	/**
	 * 폐지된 인증서를 CRL에 추가한다.
	 * @param cert 폐지된 인증서
	 * @param date 폐지 일자
	 */
	public void addCertificate(X509Certificate cert, java.util.Date date){
		crlTable.put(cert.getSerialNumber(), new RevokedCertificate(cert, date));
	}
	/**
	 * CRL에 Extension을 추가한다.
	 * @param ext Extension 개체
	 * @throws X509ExtensionException Extentions 추가 중 오류 발생 시
	 */
	public void addExtension(X509BasicExtension ext)
	throws X509ExtensionException{
		if(this.extensions == null)
			this.extensions = new X509Extensions();
		this.extensions.addExtension(ext);
	}
	/**
	 * 폐지된 인증서의 일련번호를 지니고 있는지 검사한다.
	 * @param serialNumber 일련번호
	 * @return 일련번호를 포함하고 있으면 <code>RevokedCertificate</code>객체,
	 * 아니면 <code>null</code>을 반환한다.
	 */
	public RevokedCertificate containsCertificate(BigInteger serialNumber){
		// Scans every entry instead of doing a keyed lookup, comparing serials with equals. A null
		// serialNumber throws NullPointerException.
		Enumeration e = crlTable.elements();
		RevokedCertificate rc = null;
		while(e.hasMoreElements()){
			rc = (RevokedCertificate)e.nextElement();
			if(serialNumber.equals(rc.getSerialNumber()))
				return rc;
		}
		return null;
	}
	/**
	 * 폐지된 인증서의 정보를 지니고 있는지 검사한다.
	 * @param cert 인증서
	 * @return 일련번호를 포함하고 있으면 <code>RevokedCertificate</code>객체,
	 * 아니면 <code>null</code>을 반환한다.
	 */
	public RevokedCertificate containsCertificate(X509Certificate cert){
		return this.containsCertificate(cert.getSerialNumber());
	}
	/**
	 * 포함하고 있는 확장형의 개수를 찾아낸다.
	 * @return 포함하고 있는 확장형이 없을 때는 0, 있을 때는 확장형의 수
	 */
	public int countExtensions(){
		if(this.extensions == null)
			return 0;
		return this.extensions.countExtensions();
	}
	/**
	 * ASN.1 형태의 <code>X509CRL</code> 형식의 개체를 분석한다.
	 * @param asn1 ASN.1 CRL 개체
	 * @throws ASN1Exception 분석 중 오류가 발생하였을 경우
	 */
	public void decode(ASN1 asn1) throws ASN1Exception{
		this.certList = new ASN1Info(asn1);
		try{
			if(this.certList != null)
				getFields();
		}
		catch(CRLException e){
			throw new ASN1Exception(e.getMessage());
		}
	}
	/**
	 * critical flag를 설정한 확장형의 OID만을 반환한다.
	 * @return critical 확장형의 OID 집합
	 * 확장형이 없으면 null을 반환한다.
	 */
	public Set getCriticalExtensionOIDs(){
		// Returns null, not an empty set, when no extensions object exists.
		if(this.extensions == null)
			return null;
		return this.extensions.getCriticalExtensionOIDs();
	}
	/**
	 * CRL의 인코디드 포맷을 반환한다.
	 * @return CRL의 인코디드 포맷
	 * @throws CRLException 인코딩 오류 시
	 */
	public byte[] getEncoded() throws CRLException{
		return toByteArray();
	}
	/**
	 * OID와 함께 등록되어 있는 확장을 반환한다.
	 * @param oid 확장을 위한 <code>ObjectID</code>
	 * @return 해당 OID의 확장형 인스턴스
	 * @throws X509ExtensionInitException OID 검색 중 오류 발생 시
	 */
	public X509BasicExtension getExtension(ObjectID oid) throws X509ExtensionInitException{
		if(this.extensions == null)
			return null;
		return this.extensions.getExtension(oid);
	}
	/**
	 * 지정된 OID를 갖는 확장형의 값을 반환한다.
	 * 확장형이 없으면 null을 반환한다.
	 * 이 메소드는 {@link #getExtension(ObjectID) getExtension(ObjectID)}이라는
	 * 메소드와 구별된다.
	 * @param oid ID를 나타내는 OID
	 * @return 확장형의 인코딩된 값
	 */
	public byte[] getExtensionValue(String oid){
		if(this.extensions == null)
			return null;
		return this.extensions.getExtensionValue(oid);
	}
	/**
	 * certList로부터 각각의 필드를 얻는다.
	 */
	private void getFields() throws CRLException{
		int pos	= 0;
		try{
			// The first component of CertList is TBSCertList. The outer signature algorithm and
			// signature value are not read here.
			tbsCertList = new ASN1Info(certList.getComponentAt(0));
			// The version field is optional, so pos moves past it only when the first component is
			// an INTEGER.
			ASN1 version = tbsCertList.getComponentAt(pos);
			if(version.instanceOf(ASN1Type.Integer)){
				BigInteger bi = (BigInteger)version.getValue();
				this.version = bi.intValue();
				// The stored version is one more than the encoded value: an encoded 1 gives
				// version 2, and an absent field leaves version 1.
				this.version += 1;
				pos += 1;
			}
			// These three fields have fixed positions and are required after the optional version.
			this.sigAlgorithm
			= new AlgorithmID(tbsCertList.getComponentAt(pos++));
			this.issuerDN
			= new Name(tbsCertList.getComponentAt(pos++));
			this.thisUpdate
			= new ChoiceOfTime(tbsCertList.getComponentAt(pos++));
			// The remaining fields are told apart by their type, not their position, so their
			// order is not checked.
			while(pos < tbsCertList.countComponents()){
				ASN1 componentBuf = tbsCertList.getComponentAt(pos);
				if (componentBuf.instanceOf(ASN1Type.Sequence)) {
					getRevokedCerts(componentBuf);
				} else if (componentBuf.instanceOf(ASN1Type.ConSpec)) {
					// Only the [0] context tag holds extensions; any other tag number rejects the
					// CRL.
					if (componentBuf.getAsn1Type().getTagNumber() != 0)
						throw new CRLException("알 수 없는 CRL 포맷입니다.");
					this.extensions = new X509Extensions((ASN1)componentBuf.getValue());
				// CRL의 다음 갱신 시각을 나타내는 항목
                } else if(componentBuf.instanceOf(ASN1Type.UTCTime) || componentBuf.instanceOf(ASN1Type.GeneralizedTime)) {
                    // This is the same component as componentBuf.
                    this.nextUpdate = new ChoiceOfTime(tbsCertList.getComponentAt(pos));
				// 알 수 없는 경우
				} else {
					// Any other type rejects the whole CRL.
					throw new CRLException("알 수 없는 CRL 포맷입니다.");
				}
				pos++;
			}
		}
		catch(ASN1Exception e1){
			throw new CRLException(e1.getMessage());
		}
		catch(X509ExtensionException e2){
			throw new CRLException(e2.getMessage());
		}
	}
	/**
	 * 지문을 반환한다.
	 */
	public byte[] getFingerprint(){
		return certList.getFingerprint();
	}
	/**	발행자의 이름을 반환한다.	*/
	public Principal getIssuerDN(){
		return issuerDN;
	}
	/**	다음 번 CRL 발행 시간을 반환한다. 설정되지 않았으면 null을 반환한다.	*/
	public Date getNextUpdate(){
		return (nextUpdate == null) ? null : nextUpdate.getDate();
	}
	/**
	 * critical 확장형이 아닌 확장형의 OID만을 반환한다.
	 * @return 집합
	 * 확장형이 없으면 null을 반환한다.
	 */
	public Set getNonCriticalExtensionOIDs(){
		if(this.extensions == null)
			return null;
		return this.extensions.getNonCriticalExtensionOIDs();
	}
	/**
	 * 폐지된 인증서의 X509CRLEntry 객체를 반환한다.
	 * @param serialNumber 일련번호
	 * @return 폐지된 인증서의 <code>X509CRLEntry</code>
	 */
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber){
		return containsCertificate(serialNumber);
	}
	/**
	 * 폐지된 인증서의 X509CRLEntry 객체 집합
	 * @return 폐지된 인증서의 <code>X509CRLEntry</code> 개체 집합
	 */
	public Set getRevokedCertificates(){
		// Builds a new set on each call, so changing it does not change the CRL's table.
		HashSet revokedCerts = new HashSet();
	    for(Enumeration e = listCertificates(); e.hasMoreElements();) {
	    	RevokedCertificate revokedCert = (RevokedCertificate)e.nextElement();
	    	revokedCerts.add(revokedCert);
	    }
	    return revokedCerts;
	}
	/**
	 * 폐지된 인증서 테이블을 얻어 온다.
	 * @param asn1 ASN.1 SEQUENCE OF 개체
	 * @throws CRLException 얻어오던 중 오류 발생 시
	 */
	private void getRevokedCerts(ASN1 asn1) throws CRLException, ASN1Exception{
		for(int i = 0; i < asn1.countComponents(); i++){
			RevokedCertificate rc = new RevokedCertificate(asn1.getComponentAt(i));
			// A serial seen twice keeps the later entry.
			crlTable.put(rc.getSerialNumber(), rc);
		}
	}
	/**	서명 알고리즘의 이름	*/
	public String getSigAlgName(){
		return sigAlgorithm.getName();
	}
	/**	서명 알고리즘의 OID	*/
	public String getSigAlgOID(){
		return sigAlgorithm.getOID();
	}
	/**	서명 알고리즘의 파라미터값	*/
	public byte[] getSigAlgParams(){
		ASN1 parameter = sigAlgorithm.getParameter();
		try{
			// Returns null when the algorithm has no parameters. An encoding failure becomes an
			// unchecked RuntimeException.
			return (parameter == null) ? null : new ASN1Info(parameter).toByteArray();
		}
		catch(ASN1Exception e){
			throw new RuntimeException(e.toString());
		}
	}
	/**
	 * 시그너쳐를 반환한다.
	 * @return 시그너쳐 바이트 정보
	 */
	public byte[] getSignature(){
		try{
			// The signature value is the third component of CertList, after tbsCertList and
			// signatureAlgorithm.
			BitString signValue = (BitString)certList.getComponentAt(2);
			return (byte[])signValue.getValue();
		}
		catch(ASN1Exception e){
			throw new RuntimeException(e.toString());
		}
	}
	/**	서명 알고리즘 식별자	*/
	public AlgorithmID getSignatureAlgorithm(){
		return this.sigAlgorithm;
	}
	/**	TBSCertList를 구한다.	*/
	private void getTBS() throws CRLException{
		if(sigAlgorithm == null)
			throw new CRLException("서명 알고리즘이 설정되지 않았습니다.");
		if(issuerDN == null)
			throw new CRLException("발급자가 설정되지 않았습니다.");
		if(thisUpdate == null)
			throw new CRLException("최근 갱신일자가 설정되지 않았습니다.");
		// nextUpdate is required to build a CRL here, even though decoding accepts one without it.
		if(nextUpdate == null)
			throw new CRLException("추후 갱신일자가 설정되지 않았습니다.");

		// Any extensions object, even one emptied by removeAllExtensions, makes the CRL version 2.
		if(this.extensions != null)
			this.version = 2;
		try{
			SEQUENCE tbs = new SEQUENCE();
			// Version 1 writes no version field; version 2 is written as INTEGER 1.
			if(this.version > 1)
				tbs.addComponent(new INTEGER(this.version-1));
			tbs.addComponent(sigAlgorithm.toASN1());
			tbs.addComponent(issuerDN.toASN1());
			tbs.addComponent(this.thisUpdate.toASN1());
			if (this.nextUpdate != null)
				tbs.addComponent(this.nextUpdate.toASN1());
			// An empty table leaves out revokedCertificates instead of writing an empty SEQUENCE.
			if (this.crlTable.size() > 0)
				tbs.addComponent(toAsn1RevCerts());
			if (this.extensions != null){
				// Extensions go inside an explicit [0] tag, the same tag getFields accepts.
				ConSpec ext = new ConSpec(0, this.extensions.toASN1());
				tbs.addComponent(ext);
			}
			this.tbsCertList = new ASN1Info(tbs);
		}
		catch(ASN1Exception e1){
			throw new CRLException(e1.getMessage());
		}
		catch(X509ExtensionException e2){
			throw new CRLException(e2.getMessage());
		}
	}
	/**	TBSCertList의 값을 반환한다.	*/
	public byte[] getTBSCertList() throws CRLException{
		try {
			// Reads from certList, so after using setters and before sign this still reflects the
			// previous encoding.
			return this.certList.getFirstSequence();
		} catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
	}
	/**최근 CRL 유효 시간 반환 메소드	 */
	public Date getThisUpdate(){
		return thisUpdate.getDate();
	}
	/**
	 * CRL의 버젼을 반환한다.
	 * @return CRL 버젼
	 */
	public int getVersion() {
	    return this.version;
	}
	/**
	 * 이 CRL에 포함된 Extension이 있는지 검사한다.
	 * @return 해당 CRL에 하나라도 Extension이 있다면
	 * <code>true</code>를, 그렇지 않다면 <code>false</code>를
	 * 반환한다.
	 */
	public boolean hasExtensions(){
		if(this.extensions == null)
			return false;
		return this.extensions.hasExtensions();
	}
	/**
	 * CRL에 critical이며 지원되지 않는 확장형을 가지고 있는지 검사한다.
	 * @return 지원되지 않는 확장형이 있으면 <code>true</code>
	 * 없으면 <code>false</code>를 반환한다.
	 */
	public boolean hasUnsupportedCriticalExtension(){
		if(this.extensions == null)
			return false;
		return this.extensions.hasUnsupportedCriticalExtension();
	}
	/**
	 * 폐지된 인증서의 일련번호를 지니고 있는지 검사한다.
	 * @param serialNumber 일련번호
	 * @return 일련번호를 포함하고 있으면 <code>true</code>, 아니면 <code>false</code>를
	 * 반환한다.
	 */
	public boolean isRevoked(BigInteger serialNumber){
		return containsCertificate(serialNumber) != null;
	}
	/**
	 * 폐지된 인증서의 정보를 지니고 있는지 검사한다.
	 * @param cert 인증서
	 * @return 일련번호를 포함하고 있으면 <code>true</code>, 아니면 <code>false</code>를
	 * 반환한다.
	 */
	public boolean isRevoked(Certificate cert){
		// Any Certificate that is not an X509Certificate throws ClassCastException.
		return containsCertificate((X509Certificate)cert) != null;
	}
	/**
	 * 폐지된 인증서의 리스트를 얻어낸다.
	 * @return 폐지된 인증서의 리스트
	 */
	public Enumeration listCertificates(){
		// The enumeration reads the live table.
		return crlTable.elements();
	}

	/** 확장형을 모두 찾아낸다. */
	public Enumeration listExtensions(){
		if(this.extensions == null)
			return null;
		return this.extensions.listExtensions();
	}
	/**
	 * 폐지된 인증서의 정보를 제거한다.
	 */
	public void removeAllCertificates(){
		crlTable.clear();
	}
	/**
	 * 모든 Extension들을 제거한다.
	 */
	public void removeAllExtensions(){
		// The emptied extensions object is kept, so getTBS still writes version 2 and an empty [0]
		// field.
		if(this.extensions != null)
			this.extensions.removeAllExtensions();
	}
	/**
	 * 폐지된 인증서를 CRL에서 제거한다.
	 * @param serialNumber 제거할 폐지된 인증서의 일련번호
	 * @return 제거되었으면 true, 그렇지 않으면 false
	 */
	public boolean removeCertificate(BigInteger serialNumber){
		return crlTable.remove(serialNumber) != null;
	}
	/**
	 * Extension을 제거한다.
	 * @return Extension을 성공적으로 제거했을 경우 <code>true</code>,
	 * 그렇지 않을 경우 <code>false</code>를 반환한다.
	 */
	public boolean removeExtension(ObjectID oid){
		if(this.extensions == null)
			return false;
		return this.extensions.removeExtension(oid);
	}
	/**
	 * CRL 발행자의 이름을 설정한다.
	 * @param issuer 이름
	 */
	public void setIssuerDN(Principal issuer) throws IllegalArgumentException{
		try{
			// Only a ClassCastException can occur here. A null issuer passes this check and is
			// rejected later by getTBS.
			issuerDN = (Name)issuer;
		}
		catch(Exception e){
			throw new IllegalArgumentException("발급자가 Name의 인스턴스가 아닙니다.");
		}
	}
	/** 다음 번 발행 시간을 설정한다. */
	public void setNextUpdate(Date nextUpdate){
		this.nextUpdate = new ChoiceOfTime(nextUpdate);
	}
	/** 서명 알고리즘을 설정한다.	*/
	public void setSignatureAlgorithm(AlgorithmID signatureAlg)
	throws NoSuchAlgorithmException{
		// sigAlgorithm is replaced before the instance check, so it stays changed when this throws
		// NoSuchAlgorithmException.
		this.sigAlgorithm = signatureAlg;
		try{
			signature = (Signature)sigAlgorithm.getInstance();
		}catch(ClassCastException e){
			throw new NoSuchAlgorithmException(sigAlgorithm.toString()+
			"이 구현되지 않았습니다.");
		}
	}
	/** 서명 알고리즘을 설정한다.	*/
	public void setSignatureAlgorithm(ObjectID signatureAlg)
	throws NoSuchAlgorithmException{
		// The algorithm is built with no parameters.
		this.sigAlgorithm = new AlgorithmID(signatureAlg, null);
		try{
			signature = (Signature)sigAlgorithm.getInstance();
		}catch(ClassCastException e){
			throw new NoSuchAlgorithmException(sigAlgorithm.toString()+
			"이 구현되지 않았습니다.");
		}
	}
	/**	최근 발행 시간을 설정한다.	*/
	public void setThisUpdate(Date thisUpdate){
		this.thisUpdate = new ChoiceOfTime(thisUpdate);
	}
	/**	개인키로 CRL을 서명한다.	*/
	public void sign(PrivateKey key)
	throws CRLException, InvalidKeyException{
		BitString sigValue = null;
		// getTBS checks the required fields and rebuilds tbsCertList before it is signed. The
		// signature object must already be set by setSignatureAlgorithm.
		getTBS();
		signature.initSign(key);
		try{
			// The signed bytes are the fresh tbsCertList encoding, the same structure placed first
			// in the new certList.
			signature.update(tbsCertList.toByteArray());
			sigValue = new BitString(signature.sign());
		}
		catch(SignatureException e1){
			throw new CRLException(e1.getMessage());
		}
		try{
			SEQUENCE crl = null;
			crl = new SEQUENCE();
			crl.addComponent(tbsCertList.toASN1());
			crl.addComponent(sigAlgorithm.toASN1());
			crl.addComponent(sigValue);
			// Only here does a CRL built with setters get an encoding. getEncoded, toByteArray and
			// writeTo show the old certList until sign runs.
			this.certList = new ASN1Info(crl);
		}
		catch(ASN1Exception e2){
			throw new CRLException(e2.getMessage());
		}
	}
	/**	X.509 CRL 구조를 나타내는 ASN.1 형식으로 변환한다.	*/
	public ASN1 toASN1(){
		return certList.toASN1();
	}
	/**	폐지된 인증서의 테이블을 ASN.1 형식으로 변환한다.	*/
	private ASN1 toAsn1RevCerts() throws CRLException{
		SEQUENCE seq = new SEQUENCE();
		// Revoked entries are written in Hashtable enumeration order, not in the order they were
		// added.
		Enumeration e = crlTable.elements();
		while(e.hasMoreElements()){
			RevokedCertificate rc = (RevokedCertificate)e.nextElement();
			seq.addComponent(rc.toASN1());
		}
		return seq;
	}
	/**
	 * 바이트 배열로 변환한다.
	 */
	public byte[] toByteArray(){
		return certList.toByteArray();
	}
	/**	<code>String</code>으로 변환한다.	*/
	public String toString(){
		return toString(false);
	}
	/** <code>String</code>으로 변환한다.
	 * @param detail true이면 상세 정보를, false이면 간단한 정보를 반환
	 */
	public String toString(boolean detail){
		StringBuffer sb = new StringBuffer();

		sb.append("버전: X.509 v"+version+" CRL\n");
		sb.append("서명 알고리즘: "+sigAlgorithm.toString()+"\n");
		sb.append("발급자: "+issuerDN.toString()+"\n");
		sb.append("최근 갱신일자: "+thisUpdate.toString()+"\n");
		if(nextUpdate != null)
			sb.append("추후 갱신일자: "+nextUpdate.toString()+"\n");
		// Without braces, the else pairs with if(detail). The count line appears only when
		// extensions exist and detail is false.
		if(this.extensions != null)
		if(detail)
			sb.append(this.extensions);
		else
			sb.append("확장형: "+this.extensions.countExtensions());
		if (detail) {
			// Entries follow Hashtable enumeration order, numbered from 1.
			Enumeration e = this.crlTable.elements();
			RevokedCertificate rc = null;
			int num = 1;
			while(e.hasMoreElements()){
				rc = (RevokedCertificate)e.nextElement();
				sb.append((num++)+": "+rc.toString(detail));
			}
		}
		else{
			sb.append("현재 CRL은 "+this.crlTable.size()+" 개의 폐지된 인증서를 포함하고 있습니다.");
		}
		return sb.toString();
	}
	/**
	 * 공개키로 CRL의 서명을 검증한다.
	 * @param publicKey 검증을 위한 공개키
	 * @throws CRLException CRL 처리 중 오류 발생 시
	 * @throws InvalidKeyException 공개키가 유효하지 않을 경우
	 * @throws NoSuchAlgorithmException 알고리즘을 찾을 수 없을 경우
	 * @throws NoSuchProviderException 제공자의 이름이 잘못되었을 경우
	 * @throws SignatureException 서명 검증 중 오류 발생 시
	 */
	public void verify(PublicKey publicKey)
	throws	CRLException, NoSuchAlgorithmException, InvalidKeyException,
	NoSuchProviderException, SignatureException{
		verify(publicKey, null);
	}
	/**
	 * 공개키로 CRL의 서명을 검증한다.
	 * @param publicKey 검증을 위한 공개키
	 * @param sigProvider 서명 제공자의 이름
	 * @throws CRLException CRL 처리 중 오류 발생 시
	 * @throws InvalidKeyException 공개키가 유효하지 않을 경우
	 * @throws NoSuchAlgorithmException 알고리즘을 찾을 수 없을 경우
	 * @throws NoSuchProviderException 제공자의 이름이 잘못되었을 경우
	 * @throws SignatureException 서명 검증 중 오류 발생 시
	 */
	public void verify( PublicKey publicKey, String sigProvider )
	throws	CRLException, NoSuchAlgorithmException, InvalidKeyException,
	NoSuchProviderException, SignatureException{
		// With no provider name, the JLOCK provider is used. The algorithm comes from the
		// signature field inside tbsCertList, not from the outer signatureAlgorithm.
		if(sigProvider == null){
			this.signature = Signature.getInstance(sigAlgorithm.getOID(), "JLOCK");
		}
		else{
			this.signature = Signature.getInstance(sigAlgorithm.getOID(), sigProvider);
		}
		byte[] signValue = null, tbsValue = null;
		try{
			BitString signBuffer = (BitString)certList.getComponentAt(2);
			signValue = (byte[])signBuffer.getValue();
			// Verification runs over the TBS bytes taken from certList, not over a rebuilt
			// tbsCertList.
			tbsValue = certList.getFirstSequence();
		}
		catch(ASN1Exception e){
			throw new SignatureException(e.getMessage());
		}
		signature.initVerify(publicKey);
		signature.update(tbsValue);
		// A mismatch throws SignatureException; the method returns normally only when the
		// signature matches.
		if(!signature.verify(signValue))
			throw new SignatureException("서명 검증 오류 발생!");
	}

	/**	<code>X509CRL</code>을 출력 스트림에 쓴다.	*/
	public void writeTo(OutputStream os)
	throws	IOException{
		certList.writeTo(os);
	}
}
