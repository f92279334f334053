package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.util.Hashtable;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Signature;

/**
 * 알고리즘 식별자(XS.501)
 * ASN.1 구문:
 * AlgorithmID ::= SEQUENCE {
 *   algorithm ObjectID
 *   parameter
 *   	ANY OPTIONAL
 * } 
 * <p>
 */
public class AlgorithmID implements ASN1Structure
{
	private ObjectID objectID;
	private ASN1 asn1Params;
	/**
	 * Must stay declared above the constants below. Their constructor puts into this table during
	 * static initialization, and a later declaration would leave it null at that point.
	 */
	private static Hashtable implementations = new Hashtable();

	public static AlgorithmID dhKeyAgreement = new AlgorithmID("1.2.840.113549.1.3.1", "DH KeyAgreement", "DH");
	public static AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "RSA Encryption", "RSA");
	public static AlgorithmID md2WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.2", "MD2withRSA Encryption", "MD2withRSA");
	public static AlgorithmID md5WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.4", "MD5WithRSA Encryption", "MD5withRSA");
	public static AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA Encryption", "SHA1withRSA");
	/**
	 * Shares the implementation name of sha1WithRSAEncryption under a different OID.
	 */
	public static AlgorithmID shaWithRSAEncryption = new AlgorithmID("1.3.14.3.2.29", "SHA1withRSA Encryption", "SHA1withRSA");
	public static AlgorithmID dsa = new AlgorithmID("1.3.14.3.2.12", "DSA", "DSA");
	public static AlgorithmID dsaWithSHA = new AlgorithmID("1.3.14.3.2.13", "DSAwithSHA", "DSA");
	public static AlgorithmID dsaWithSHA1 = new AlgorithmID("1.3.14.3.2.27", "DSAwithSHA1", "DSA");

	public static AlgorithmID kcdsa = new AlgorithmID("1.2.410.200004.1.1","KCDSA", "KCDSA");
	public static AlgorithmID kcdsaWithHAS160 = new AlgorithmID("1.2.410.200004.1.8", "KCDSAwithHAS160", "KCDSAwithHAS160");
	public static AlgorithmID kcdsaWithSHA1 = new AlgorithmID("1.2.410.200004.1.9", "KCDSAwithSHA1", "KCDSAwithSHA1");

	public static AlgorithmID pbeWithMD2AndDES_CBC = new AlgorithmID("1.2.840.113549.1.5.1", "PBEwithMD2andDES-CBC", "PBEWithMD2AndDES");
	public static AlgorithmID pbeWithMD5AndDES_CBC = new AlgorithmID("1.2.840.113549.1.5.3", "PBEwithMD5andDES-CBC", "PBEWithMD5AndDES");

 	public static AlgorithmID pbeWithHAS160AndSEED_CBC = new AlgorithmID("1.2.410.200004.13.1.5", "PBEwithHAS160andSEED-CBC", "PBEWithHAS160AndSEED");
   	/**
   	 * This constant and the next use the same OID string with different implementation names, and
   	 * both register under that OID.
   	 */
   	public static AlgorithmID pbeWithSHA1AndSEED_CBC = new AlgorithmID("1.2.410.200004.1.15", "PBEwithSHA1andSEED-CBC", "PBEWithSHA1AndSEED");
   	public static AlgorithmID pbeWithSHAAndSEED_CBC = new AlgorithmID("1.2.410.200004.1.15", "PBEwithSHAandSEED-CBC", "PBEWithSHAAndSEED");
	public static AlgorithmID pbeWithSHA1AndSEED_CBC_SG = new AlgorithmID("1.2.410.200004.1.15.1", "PBEwithSHA1andSEED-CBC-SG", "PBEWithSHA1AndSEEDX");
	
	public static AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID("1.2.840.113549.1.12.1.3", "PBEwithSHAand3KeyTripleDES-CBC", "PBEWithSHAAnd3DES");
	public static AlgorithmID pbeWithSHAAnd40BitRC2_CBC = new AlgorithmID("1.2.840.113549.1.12.1.6", "PBEwithSHAand40BitRC2-CBC", "PBEWithSHAAnd40BitRC2");

	public static AlgorithmID rsa = new AlgorithmID("2.5.8.1.1", "RSA", "RSA");
	public static AlgorithmID elgamal =  new AlgorithmID("1.3.14.7.2.1.1", "ElGamal", "ElGamal");
	public static AlgorithmID elgamalWithSHA1 = new AlgorithmID("1.3.14.7.2.1.3", "ElGamalWithSHA1", "SHA1withElGamal");

	public static AlgorithmID rc2_CBC = new AlgorithmID("1.2.840.113549.3.2", "RC2-CBC", "RC2/CBC/PKCS5Padding");
	public static AlgorithmID rc4 = new AlgorithmID("1.2.840.113549.3.4", "RC4", "RC4/ECB/PKCS5Padding");
	public static AlgorithmID des_EDE3_CBC = new AlgorithmID("1.2.840.113549.3.7", "DES-EDE3-CBC", "DESede/CBC/PKCS5Padding");
	public static AlgorithmID des_CBC = new AlgorithmID("1.3.14.3.2.7", "DES-CBC", "DES/CBC/PKCS5Padding");
	public static AlgorithmID cast5_CBC = new AlgorithmID("1.2.840.113533.7.66.10", "CAST5-CBC", "CAST5/CBC/PKCS5Padding");
	public static AlgorithmID seed_CBC = new AlgorithmID("1.2.410.200004.1.4", "SEED-CBC", "SEED/CBC/PKCS5Padding");
	public static AlgorithmID has160 = new AlgorithmID("1.2.410.200004.1.2", "HAS160", "HAS160");

	public static AlgorithmID md2 = new AlgorithmID("1.2.840.113549.2.2", "MD2", "MD2");
	/**
	 * No implementation name is given, so md4 never enters the table and getImplementationName
	 * throws for it.
	 */
	public static AlgorithmID md4 = new AlgorithmID("1.2.840.113549.2.4", "MD4", null);
	public static AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5", "MD5");
	public static AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA", "SHA");
	/**
	 * An alias of the same instance, not a separate AlgorithmID.
	 */
	public static AlgorithmID sha1 = sha;

/**
 * AlgorithmID 클래스의 생성자<p>
 */
public AlgorithmID()
{
	this.asn1Params = null;
	this.objectID = null;
}
/**
 * AlgorithmID 클래스의 생성자<p>
 * @param oid 오브젝트 ID
 * @param name 오브젝트 ID 이름 
 * @param implementation SIGN.LOCK에서의 구현 이름
 */
public AlgorithmID(String oid, String name, String implementation)
{
	this.objectID = new ObjectID(oid, name);
	// Every instance built with this constructor registers here, not only the constants.
	if(implementation != null) implementations.put(this.objectID, implementation);
	this.asn1Params = null;
}
/**
 * AlgorithmID 클래스의 생성자<p>
 * @param asn1 AlgorithmID에 해당하는 ASN.1 구조
 */
public AlgorithmID(ASN1 asn1) throws ASN1Exception
{
	decode(asn1);
}
/**
 * AlgorithmID 클래스의 생성자<p>
 * ASN.1 구조의 입력 스트림으로부터 해당 알고리즘을 식별하는 정보를 불러들인다.
 */
public AlgorithmID(DERInputStream is) throws IOException
{
	// Parameters are whatever follows the OID inside the sequence, and may be absent. A decoding
	// error there is reported as IOException.
	DERInputStream derInStream = is.readSequence();
	this.objectID = derInStream.readOid();
	try
	{
		if (derInStream.nextTag() != -1)
			this.asn1Params = DERCoder.decode(derInStream);
	}
	catch (ASN1Exception e)
	{
		throw new IOException("알고리즘 매개변수 복호화 오류!");
	}
}
/**
 * ObjectID 객체와 파라미터를 입력 받아 각각의 객체로 할당한다.
 * @param oid 알고리즘의 식별자
 * @param parameter 매개변수
 */
public AlgorithmID(ObjectID oid, ASN1 parameter)
{
	this.objectID = oid;
	this.asn1Params = parameter;
}
/**
 * AlgorithmID 복제본을 반환한다.<p>
 * @return 복제된 AlgorithmID 객체
 */
public Object clone()
{
	// Shallow copy: the clone shares the ObjectID and parameter objects.
	AlgorithmID algorithmID = new AlgorithmID();
	algorithmID.asn1Params = this.asn1Params;
	algorithmID.objectID = this.objectID;
	return algorithmID;
}
/**
 * 매개변수로 입력 받은 ASN.1 구조에서부터 AlgorithmID 정보를 불러들인다.<p>
 * @param asn1 알고리즘 ASN.1 구조
 * @exception ASN1Exception AlgorithmID 정보가 ASN.1 구조에 포함되어 있지 않을 경우
 */
public void decode(ASN1 asn1) throws ASN1Exception
{
	// Any failure reading either component, including a wrong type, becomes the same
	// ASN1Exception.
	try
	{
		this.objectID = (ObjectID) asn1.getComponentAt(0);
		this.asn1Params = asn1.getComponentAt(1);
	}
	catch (Exception e)
	{
		throw new ASN1Exception("ASN.1 AlgorithmID 타입이 없습니다.");
	}
}
/**
 * AlgorithmID 객체간 일치 여부를 체크한다.<p>
 * @param obj 비교할 AlgorithmID
 * @return AlgorithmID가 일치하면 true, 그렇지 않으면 false를 반환한다.
 */
public boolean equals(Object obj)
{
	// Only the OIDs are compared; parameters play no part.
	if (obj instanceof AlgorithmID == false)
	{
		return false;
	}
	return(this.objectID.equals(((AlgorithmID)obj).objectID));
}
/**
 * equals와 같이 ObjectID만으로 해쉬 코드를 만든다.<p>
 */
public int hashCode()
{
	return(this.objectID.hashCode());
}
/**
 * AlgorithmID가 가리키는 ObjectID를 반환한다.<p>
 * @return 알고리즘의 코드값
 */
public ObjectID getAlgorithm()
{
	return(this.objectID);
}
/**
 * 알고리즘을 구현하는 클래스의 이름을 반환한다.<p>
 * @return 클래스의 이름
 */
public String getImplementationName() throws NoSuchAlgorithmException
{
	String implementationName = (String)implementations.get(this.objectID);
	if(implementationName == null) throw new NoSuchAlgorithmException(getName() + "이 구현되어 있지 않습니다.");
	return implementationName;
}
/**
 * 알고리즘을 구현하는 객체를 반환한다.<p>
 * @return 해당 객체
 */
public Object getInstance() throws NoSuchAlgorithmException
{
	// Lookups run in this order against the JLOCK provider: cipher by name, digest by OID,
	// signature by OID, signature by name. The first success is returned, and each failure is
	// swallowed until the last.
	try {
		return Cipher.getInstance(this.objectID.getName(), "JLOCK");
	}
	catch (Exception e){
	try {
		return MessageDigest.getInstance( this.objectID.getID(), "JLOCK");
	}
	catch (Exception e2){
	try {
		return Signature.getInstance( this.objectID.getID(), "JLOCK");

	}
	catch (Exception e3){
	try {

		return Signature.getInstance( this.objectID.getName(), "JLOCK");
	}
	catch (Exception e4){}}}}
	throw new NoSuchAlgorithmException(this.objectID.getName() + "이 구현되어 있지 않습니다.");
}
/**
 * 알고리즘의 이름을 반환한다.<p>
 * @return 알고리즘 이름
 */
public String getName()
{
	return(this.objectID.getName());
}
/**
 * 알고리즘에 부여된 OID 값을 반환한다.<p>
 * @return 알고리즘의 OID 값
 */
public String getOID()
{
	return(this.objectID.getID());
}
/**
 * 알고리즘 매개변수 정보를 반환한다.<p>
 * @return 매개변수 정보
 */
public ASN1 getParameter()
{
	return(this.asn1Params);
}
/**
 * 알고리즘 매개변수를 반환한다.<p>
 * @return 매개변수 정보
 */
public AlgorithmParameters getParameters(String algorithm) throws NoSuchAlgorithmException
{
	AlgorithmParameters algParams = null;
	try
	{
		// Missing parameters fail as NoSuchAlgorithmException, as does an unknown algorithm name.
		// Provider and encoding errors come back unchecked.
		if (this.asn1Params == null)
			throw new NoSuchAlgorithmException("알고리즘 매개변수가 없습니다.");

		algParams = AlgorithmParameters.getInstance(algorithm, "JLOCK");
		algParams.init(DERCoder.encode(this.asn1Params));
        return algParams;
	}
	catch (NoSuchProviderException e1)
	{
		throw new RuntimeException(e1.toString());
	}
	catch (IOException e2)
	{
		throw new RuntimeException(e2.toString());
	}
}
/**
 * 알고리즘 매개변수를 설정한다.<p>
 * @param parameters 설정할 매개변수
 */
public void setParameter(ASN1 parameters)
{
	this.asn1Params = parameters;
}
/**
 * 알고리즘 매개변수를 설정한다.<p>
 * @param parameters 설정할 매개변수
 */
public void setParameters(AlgorithmParameters parameters)
{
	try
	{
		// Stored by decoding the encoded form of the parameters, not by keeping the object.
		this.asn1Params = new ASN1Info(parameters.getEncoded()).toASN1();
		return;
	}
	catch (IOException e1)
	{
		throw new RuntimeException(e1.toString());
	}
	catch (ASN1Exception e2)
	{
		throw new RuntimeException(e2.toString());
	}
}
/**
 * AlgorithmID 구조를 ASN.1 구조 형태로 반환한다.<p>
 * 반환 결과는 SEQUENCE 구조를 가진다. 매개변수 정보가 없다면 NULL이 추가된다.
 * @return 해당 ASN.1 구조
 */
public ASN1 toASN1()
{
	SEQUENCE algorithmID = new SEQUENCE();
	algorithmID.addComponent(this.objectID);
	// An absent parameter is stored as NULL, so after encoding, getParameter returns a NULL object
	// rather than null.
	if(asn1Params == null) this.asn1Params = new NULL();
	algorithmID.addComponent(this.asn1Params);
	return algorithmID;
}
/**
 * AlgorithmID 구조를 문자열 형태로 나타낸다.<p>
 */
public String toString()
{
	StringBuffer sb = new StringBuffer();

	sb.append(this.objectID.getName());
	if (this.asn1Params != null)
	{
		// A NULL parameter counts as none for display.
		if (this.asn1Params.instanceOf(ASN1Type.Null) == false)
		{
			sb.append("(매개변수 포함)");
		}
	}
	return sb.toString();
}
}
