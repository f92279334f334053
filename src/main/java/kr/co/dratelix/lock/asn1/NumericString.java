/*
 * Keeps an ASN.1 NumericString as a Java String, converted from and to bytes with the platform
 * default charset; nothing checks that the text holds only digits and spaces.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class NumericString extends ASN1
{
	private String numericString;
	
	protected NumericString()
	{
		TYPE = ASN1Type.NumericString;
	}
	
	public NumericString(String value)
	{
		this();
		numericString = value;
	}
	
	protected void decode(InputStream is, int length) throws IOException
	{
		byte[] value = new byte[length];
		JlockUtil.fillArray(value, is);
		numericString = new String(value);
	}
	
	protected void encode(OutputStream os) throws IOException
	{
		os.write(numericString.getBytes());
	}
	
	public Object getValue()
	{
		return numericString;
	}
	
	public void setValue(Object obj)
	{
		numericString = (String) obj;
	}
	
	public String toString()
	{	
// Prints the value quoted after the base prefix, in the same format as the other string types.
return super.toString() + "\"" + numericString + "\"";
	}
}
