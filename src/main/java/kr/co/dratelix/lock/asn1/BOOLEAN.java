package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 부울대수값(X.690: Boolean Value)<p>
 */
public class BOOLEAN extends ASN1
{
	private boolean booleanValue = false;
/**
 * BOOLEAN 클래스의 생성자<p>
 */
protected BOOLEAN()
{
	this.TYPE = ASN1Type.Boolean;
}	
/**
 * BOOLEAN 클래스의 생성자<p>
 * @param value 넣을 값
 */
public BOOLEAN(boolean value)
{
	this();
	this.booleanValue = value;
}
/**
 * TLV 형태로 읽어들인 BOOLEAN 값을 인스턴스 변수에 저장한다.(Primitive)<p>
 * @param is ASN.1 TLV 형태의 바이트열을 입력 받는 스트림.
 * @param length 결과 값의 길이
 * @exception ASN1Exception 길이가 1이 아닌 경우
 */
protected void decode(InputStream is, int length) throws IOException, ASN1Exception
{
	// Exactly one content byte is accepted, and any nonzero value reads as true.
	if (length != 1)
	{
		throw new ASN1Exception("Boolean의 길이가 1이 아님. 현재 길이 = " + length);
	}
	this.booleanValue = (is.read() != 0);
}
/**
 * 인스턴스 변수의 값을 TLV 형태로 변환하여 출력 스트림에 출력한다.(Primitive)<p>
 * @param os TLV 형태로 인코딩할 출력스트림.
 */
protected void encode(OutputStream os) throws IOException	
{
	// True is written as 0xFF, the all-ones form DER requires.
	os.write(this.booleanValue ? 0xFF : 0x00);
}
/**
 * 내부값을 <code>Boolean</code> 객체 형태로 반환한다.<p>
 * @return <code>Boolean</code> 객체.
 */
public Object getValue()
{
	// A new Boolean is made on every call.
	return new Boolean(this.booleanValue);
}
/**
 * 입력 값을 <code>BOOLEAN</code>내부값으로 설정한다..<p>
 * @param value <code>Boolean</code> 객체.
 */
public void setValue(Object value)
{
	// Anything but a Boolean fails with a ClassCastException.
	this.booleanValue = ((Boolean)value).booleanValue();
}
/**
 * 문자열 형태로 출력한다.<p>
 * @return <code>String</code> 객체.
 */
public String toString()
{
	return super.toString() + this.booleanValue;
}
}
