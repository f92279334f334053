/*
 * Shared integer codes for ASN.1 identifier octets. The class values occupy the top two bits
 * (0x40, 0x80, 0xC0), and the universal tag numbers fit in the low five bits. TAG_Constructed is
 * the bit that marks a constructed encoding.
 */
package kr.co.dratelix.lock.asn1;

public interface ASN1Constant {

	// ASN.1 데이터 형식 구분자들
	public static final int UNIVERSAL			= 0x00;
	public static final int APPLICATION			= 0x40;
	public static final int CONTEXT_SPECIFIC	= 0x80;
	public static final int PRIVATE				= 0xC0;

	// ASN.1 태그들
	public static final int TAG_UNKNOWN		= 0;
	public static final int TAG_BOOLEAN		= 1;
	public static final int TAG_INTEGER		= 2;
	public static final int TAG_BIT_STRING		= 3;
	public static final int TAG_OCTET_STRING	= 4;
	public static final int TAG_NULL			= 5;
	public static final int TAG_OBJECT_ID		= 6;
	public static final int TAG_ENUMERATED		= 10;
	public static final int TAG_UTF8String		= 12;
	public static final int TAG_SEQUENCE		= 16;
	public static final int TAG_SET			= 17;
	public static final int TAG_NumericString	= 18;
	public static final int TAG_PrintableString	= 19;
	public static final int TAG_T61String		= 20;
	public static final int TAG_IA5String		= 22;
	public static final int TAG_UTCTime		= 23;
	public static final int TAG_GeneralizedTime	= 24;
	public static final int TAG_VisibleString	= 26;	
	public static final int TAG_GeneralString	= 27;
	public static final int TAG_UNIString		= 30;

	/**
	 * 32 is 0x20. OR it with a tag number to mark the encoding as constructed; for example,
	 * TAG_SEQUENCE 16 becomes 0x30.
	 */
	public static final int TAG_Constructed	= 32;
}
