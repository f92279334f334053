package kr.co.dratelix.lock.asn1;

import java.util.Hashtable;

import kr.co.dratelix.lock.util.JlockErrorException;

/**
 * 속성 정보(XS.501 : Attribute Value Assertion)
 * ASN.1 구문:
 * AVA ::= SEQUENCE {
 *   type ObjectID
 *   value ANY  
 * }<p>
 */
public class AVA implements ASN1Structure
{
	private static Hashtable attrTable = new Hashtable();
	private ObjectID avaType;
	private Object avaValue;
	private boolean isKorean = false;

	static
	{
		// Types listed here get a fixed ASN.1 type in toASN1. Every other type must hold a String
		// value, and its type is chosen from its content.
		attrTable.put( ObjectID.emailAddress, ASN1Type.IA5String );
		attrTable.put( ObjectID.uniqueIdentifier, ASN1Type.BitString );
	}

/**
 * AVA 클래스의 생성자<p>
 * @param asn1 AVA에 해당하는 ASN.1
 * @exception ASN1Exception AVA의 구조를 allow하지 않을 경우
 */
public AVA(ASN1 asn1) throws ASN1Exception
{
	decode(asn1);
}
/**
 * AVA 클래스의 생성자<p>
 * @param type AVA에 들어갈 속성 유형
 * @param value AVA에 들어갈 속성 값
 */
public AVA(ObjectID type, Object value)
{
	this.avaType = type;
	this.avaValue = value;
}
/**
 * ASN.1 형태를 AVA 형태로 변환해 준다.<p>
 * @param asn1 AVA의 구성에 해당하는 ASN.1<p>
 * @exception ASN1Exception AVA의 구조를 allow하지 않을 경우
 */
public void decode(ASN1 asn1) throws ASN1Exception
{
	//Object ID decoding
	this.avaType = (ObjectID)asn1.getComponentAt(0);
 
	// Value decoding
 	ASN1 attrValue = asn1.getComponentAt(1);
	// A uniqueIdentifier not given as PrintableString carries DER bytes in its value, so they are
	// decoded once more to reach the inner value. A failure there is ignored and leaves avaValue
	// as it was.
	if(this.avaType.equals(ObjectID.uniqueIdentifier) && 
	   !attrValue.instanceOf(ASN1Type.PrintableString)) {
		try {
			ASN1 avaVal = DERCoder.decode((byte[])(attrValue.getValue()));
			this.avaValue = avaVal.getValue();
		}
		catch(Exception e) {/*ignore*/}	
		return;
	}
	this.avaValue = attrValue.getValue();
}
/**
 * 두 AVA의 속성 유형과 속성 값이 일치하는지 여부를 파악한다.<p>
 * @param obj 비교할 대상 AVA
 * @return 두 AVA의 속성 유형과 속성 값이 일치하면 true, 그렇지 않으면 false 
 */
public boolean equals(Object obj)
{
	if (obj instanceof AVA == false)
	{
		return false;
	}
	if (this.avaType.equals(((AVA)obj).avaType) == false)
	{
		return false;
	}
	if (this.avaValue.equals(((AVA)obj).avaValue) == false)
	{
		return false;
	}
	return true;
}
/**
 * 속성 유형을 반환한다.<p>
 * @return 속성 유형에 해당하는 <code>ObjectID</code> 객체
 */
public ObjectID getType()
{
	return(this.avaType);
}
/**
 * 속성 값을 반환한다.<p>
 * @return 속성 값에 해당하는 <code>Object</code> 객체
 */
public Object getValue()
{
	return(this.avaValue);
}
/**
 * Built from the short-name string, so two AVAs equal by type and value hash alike when their
 * values print alike.
 */
public int hashCode()
{
	return toString().hashCode();
}
/**
 * AVA 형태를 대응하는 ASN.1 형태로 반환해 준다.<p>
 * @return AVA에 대응하는 ASN.1 <code>SEQUENCE</code> 객체
 */
public ASN1 toASN1()
{
	SEQUENCE ava = new SEQUENCE();

	// Object ID
	ava.addComponent(this.avaType);

	// Value
	try
	{
		ASN1Type type = (ASN1Type)attrTable.get(this.avaType);
		if (type == null)
		{
			byte[] value = ((String)this.avaValue).getBytes();
			// 최상위 비트가 설정된 바이트가 있으면 한글(비 ASCII)로 판단
			int i = 0;
			// Any byte of the platform-charset encoding with its top bit set selects UTF8String.
			// An all-ASCII value, or an empty one, becomes PrintableString.
			isKorean = false;
			while(!isKorean && i < value.length) {
				isKorean = ((value[i] & 0x80) == 0x80);
				i++;
			}
			if(isKorean) {
				type = ASN1Type.UTF8String;

				// UTF-8 by hand: one byte up to 0x7F, two up to 0x7FF, three above, so three bytes
				// per char always fit in after. Example: U+D55C gives ED 95 9C.
				char[] before = ((String)this.avaValue).toCharArray();
				byte[] after = new byte[value.length * 3];
				int index = 0;
				for(int j=0; j<before.length; j++) {
					char c = before[j];
	
					if (c <= 0x007F) {
						after[index]   = (byte)c; index++;
					} else if (c > 0x07FF) {
						after[index]   = (byte)(0xE0|((c >> 12)  & 0x0F));
						after[index+1] = (byte)(0x80|((c >> 6)   & 0x3F));
						after[index+2] = (byte)(0x80|(c & 0x3F));			
						index += 3;
					} else {
						after[index]   = (byte)(0xC0|((c >> 6)   & 0x1F));
						after[index+1] = (byte)(0x80|(c & 0x3F));	
						index += 2;
					}
				}
				byte[] out = new byte[index];
				System.arraycopy(after, 0, out, 0, index);
				// The field itself is replaced with the re-decoded string, so toASN1 changes
				// avaValue and isKorean.
				this.avaValue = new String(out, "UTF8");	
			}
			else {
				type = ASN1Type.PrintableString;	
			}	
		}
		ava.addComponent(ASN1Type.create(type, this.avaValue));
	}
	catch (Exception e)
	{
		// Any failure, including a non-String value for an unlisted type, is rethrown unchecked.
		throw new JlockErrorException(e);
	}
	return ava;
}
/**
 * 소문자 형태의 문자열로 AVA 값을 반환한다.<p>
 * @param detail 속성 유형을 긴 이름으로 반환할 것인가를 나타냄.
 * @return 소문자 형태의 문자열
 * <pre> {@code
    AVA ava = new AVA(ObjectID.commonName, "hong,gil-dong");
    ava.toString(true);     // "Common Name=hong,gil-dong"
    ava.toLowerCaseString(true); // "common name=hong,gil-dong"
 * } </pre>
 */
public String toLowerCaseString(boolean detail)
{
	String name = detail ? this.avaType.getName() : this.avaType.getShortName();
	// Only the type name is lowercased; the value is appended unchanged.
	return name.toLowerCase() + "=" + this.avaValue;
}
/**
 * 문자열 형태로 AVA 값을 반환한다. 속성 유형은 짧은 이름으로 출력된다.<p>
 */
public String toString()
{
	return toString(false);
}
/**
 * 문자열 형태로 AVA 값을 반환한다.<p>
 * @param detail 속성 유형을 긴 이름으로 반환할 것인가를 나타냄. false이면 짧은 이름(예, CN, SN, ...)으로 반환
 * @return AVA 값을 나타내는 문자열 반환
 * <pre> {@code
    AVA ava = new AVA(ObjectID.commonName, "hong,gil-dong");
    ava.toString(true);     // "Common Name=hong,gil-dong"
    ava.toString(false);    // "CN=hong,gil-dong"
 * } </pre>
 */
public String toString(boolean detail)
{
	String name = detail ? this.avaType.getName() : this.avaType.getShortName();
	return name + "=" + this.avaValue;
}
}
