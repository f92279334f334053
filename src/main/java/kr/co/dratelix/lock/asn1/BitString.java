package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

/**
 * 비트열
 * ASN.1 구문:
 * BIT STRING
 * <p>
 */
public class BitString extends ASN1
{
	private int padLength;
	private byte[] value;

/**
 * BitString 클래스의 생성자<p>
 */
public BitString()
{
	this.TYPE = ASN1Type.BitString;
	this.value = null;
}
/**
 * BitString 클래스의 생성자<p>
 * @param array 패딩 비트가 없는 바이트 배열 값(padding length=0)<br>
 */
public BitString(byte[] array)
{
	this();
	this.value = array;
	this.padLength = 0;
}
/**
 * BitString 클래스의 생성자<p>
 * @param array 바이트 배열 값<br>
 * @param paddingBitSize 바이트 배열의 마지막에 패딩되는 비트수
 */
public BitString(byte[] array, int paddingBitSize)
{
	this();
	this.value = array;
	this.padLength = paddingBitSize;
}
/**
 * BitString 클래스의 생성자<p>
 * @param array 비트값을 나타내는 boolean 배열
 */
public BitString(boolean[] array)
{
	this();
	int bitLength = array.length;
	// Unused bits in the last byte. Example: 10 bits give padLength 6 and two bytes; a multiple of
	// 8 gives 0, and an empty array gives an empty value.
	this.padLength = (8 - (bitLength % 8)) % 8;
	this.value = new byte[(bitLength + 7) / 8];

	int i;
	for (i=0; i<bitLength; i++)
	{
		this.value[i / 8] <<= 1;
		if (array[i] == true)
		{
			this.value[i / 8]++;
		}
	}
	if (this.padLength > 0)
	{
		this.value[i / 8] <<= this.padLength;
	}
}
/**
 * BitString 클래스의 생성자<p>
 * @param binary 이진수 문자열을 나타내는 문자열('0'과 '1'로 이루어진 문자열)
 */
public BitString(String binary)
{
	this();
	int bitLength = binary.length();
	this.padLength = (8 - (bitLength % 8)) % 8;
	int valueLength = (bitLength + 7) / 8;
	this.value = new byte[valueLength];

	int i;
	for (i=0; i<bitLength; i++)
	{
		this.value[i / 8] <<= 1;
		if (binary.charAt(i) == '1')
		{
			this.value[i / 8]++;
		}
	}
	// Bits fill each byte from the low end, so the last partial byte is shifted left to sit at the
	// top. Example: "101" builds 0x05, pad 5, then 0xA0. Here i / 8 is always the last byte, since
	// padLength > 0 means bitLength is not a multiple of 8.
	if (this.padLength > 0)
	{
		this.value[i / 8] <<= this.padLength;
	}
}
/**
 * TLV 형태로 읽어들인 BitString 값을 인스턴스 변수에 저장한다.(Primitive)<p>
 * @param is ASN.1 TLV 형태의 바이트열을 입력받는 스트림.
 * @param length 결과 값의 길이
 */
public void decode(InputStream is, int length) throws IOException
{
	if (length < 1)
	{
		throw new IOException("BitString의 길이가 올바르지 않음. 현재 길이 = " + length);
	}
	// The first content octet is the pad count; length covers it plus the data bytes.
	this.padLength = is.read();
	if (this.padLength < 0)
	{
		throw new EOFException();
	}
	int remaining = length - 1;
	// Reads go in chunks of at most 8192 bytes because read may return fewer than asked. The cap
	// also keeps a large declared length from preallocating that much.
	ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(remaining, 8192));
	byte[] buf = new byte[Math.min(Math.max(remaining, 1), 8192)];
	while (remaining > 0)
	{
		int n = is.read(buf, 0, Math.min(buf.length, remaining));
		if (n < 0)
		{
			throw new EOFException();
		}
		bos.write(buf, 0, n);
		remaining -= n;
	}
	this.value = bos.toByteArray();
}
/**
 * 인스턴스 변수의 값을 TLV 형태로 변환하여 출력 스트림에 출력한다.(Primitive)<p>
 * @param os TLV 형태로 인코딩할 출력스트림.
 */
protected void encode(OutputStream os) throws IOException
{
	os.write(this.value);
	os.write(this.padLength);
}
/**
 * 인스턴스 변수의 비트값을 이진수 문자열 형태로 반환한다.<p>
 * @return '0'과 '1'로 이루어진 비트 문자열
 */
public String getBinaryString()
{
	StringBuffer sb = new StringBuffer();
	int i;
	for (i=0; i<this.value.length - 1; i++)
	{
		for (int j=7; j>=0; j--)
		{
			if ((this.value[i] & (1 << j)) != 0)
			{
			    sb.append('1');
			}
			else
			{
				sb.append('0');
			}
		}
	}
	// The last byte is read only from bit 7 down to padLength, dropping the pad bits: 0xA0 with
	// pad 5 gives "101".
	for (int k=7; k>=this.padLength; k--)
	{
		if ((this.value[i] & (1 << k)) != 0)
		{
		    sb.append('1');
		}
		else
		{
			sb.append('0');
		}
	}
	return(sb.toString());
}
/**
 * BitString 값의 마지막 바이트의 패딩 비트수를 반환한다.<p>
 * @return 패딩 비트수
 */
public int getPaddingBitSize()
{
	return(this.padLength);
}
/**
 * 인스턴스 변수를 바이트 배열 형태로 반환한다.<p>
 * @return 바이트 배열
 */
public Object getValue()
{
	return(this.value);
}
/**
 * 입력 값을 인스턴스 변수에 설정한다. 패딩 비트 길이는 변경되지 않는다.<p>
 * @param val 설정할 값
 */
public void setValue(Object val)
{
	this.value = (byte[])val;
}
/**
 * 문자열 형태로 출력한다.<p>
 */
public String toString()
{
	return super.toString() + this.value.length + " 바이트(" + this.padLength + " 비트 패딩 포함)";
}
}
