/*
 * Describes an ASN.1 type by tag number, tag class and display name, and serves as the key under
 * which implementation classes are registered in a shared ASN1Register. The first static block
 * builds the type constants and the registry, and the second maps each constant to its class;
 * create looks up the class for a type and instantiates it. equals and hashCode use only tag
 * number and tag class, so any ASN1Type with the same pair, cloned or newly built, finds the same
 * registration.
 */
package kr.co.dratelix.lock.asn1;

/**
 * 클래스 식별 벡터를 클래스 양식 공장이 해석할 수 있는 타입 벡터로 변환 (Types->tags)
 * 공장은 인터페이스의 구현(클래스)을 식별하기 위해 타입을 사용
 */
public class ASN1Type implements Cloneable, ASN1Constant {

    //ASN.1 Types
    private static final ASN1Type NewAsn1Type;
    public static final ASN1Type Unknown;
    public static final ASN1Type Boolean;
    public static final ASN1Type Integer;
    public static final ASN1Type OctetString;
    public static final ASN1Type BitString;
    public static final ASN1Type Null;
    public static final ASN1Type OID;
    public static final ASN1Type Enumerated;
    public static final ASN1Type Sequence;
    public static final ASN1Type Set;
    public static final ASN1Type UTF8String;
    public static final ASN1Type NumericString;
    public static final ASN1Type PrintableString;
    public static final ASN1Type T61String;
    public static final ASN1Type IA5String;
    public static final ASN1Type UTCTime;
    public static final ASN1Type GeneralizedTime;
    public static final ASN1Type VisibleString;
    public static final ASN1Type GeneralString;
    public static final ASN1Type UniString;
    public static final ASN1Type ConSpec;
    private static final Class Asn1Cls;
    private static final ASN1Register ASN1Registry;

    static {
        // Tag class 0 prints as UNIVERSAL and 128 as CONTEXT-SPECIFIC, matching the values
        // toString tests.
        Unknown = new ASN1Type(0, "UNKNOWN", 0);
        Boolean = new ASN1Type(1, "BOOLEAN", 0);
        Integer = new ASN1Type(2, "INTEGER", 0);
        BitString = new ASN1Type(3, "BIT STRING", 0);
        OctetString = new ASN1Type(4, "OCTET STRING", 0);
        Null = new ASN1Type(5, "NULL", 0);
        OID = new ASN1Type(6, "OBJECT IDENTIFIER", 0);
        Enumerated = new ASN1Type(10, "ENUMERATED", 0);
        Sequence = new ASN1Type(16, "SEQUENCE", 0);
        Set = new ASN1Type(17, "SET", 0);
        UTF8String = new ASN1Type(12, "UTF8String", 0);
        NumericString = new ASN1Type(18, "NumericString", 0);
        PrintableString = new ASN1Type(19, "PrintableString", 0);
        T61String = new ASN1Type(20, "T61String", 0);
        IA5String = new ASN1Type(22, "IA5String", 0);
        UTCTime = new ASN1Type(23, "UTCTime", 0);
        GeneralizedTime = new ASN1Type(24, "GeneralizedTime", 0);
        VisibleString = new ASN1Type(26, "VisibleString", 0);
        GeneralString = new ASN1Type(27, "GeneralString", 0);
        UniString = new ASN1Type(30, "UNIString", 0);
        ConSpec = new ASN1Type(128, "CONTEXT-SPECIFIC", 128);
        //기타 정의 되지 않은 형식들은 CONTEXT-SPECIFIC이고 Tag 번호를 가짐
        NewAsn1Type = new ASN1Type(0, "CONTEXT-SPECIFIC", 128);
        Asn1Cls = ASN1.class;
        // Created here because Java runs static blocks in textual order, and the next block
        // registers into it.
        ASN1Registry = new ASN1Register();
    }

    static {
        // Every implementation is registered under the ASN1 class as its interface key, with a new
        // instance per create call.
        register(BitString, BitString.class);
        register(Boolean, BOOLEAN.class);
		register(OID, ObjectID.class);
		register(Enumerated, ENUMERATED.class);
		register(IA5String, IA5String.class);
		register(Integer, INTEGER.class);
		register(Null, NULL.class);
		register(OctetString, OctetString.class);
		register(NumericString, NumericString.class);
		register(PrintableString, PrintableString.class);
		register(UTF8String, UTF8String.class);
		register(T61String, T61String.class);
		register(GeneralString, GeneralString.class);
		register(UniString, UNIString.class);
		register(UTCTime, UTCTime.class);
		register(GeneralizedTime, GeneralizedTime.class);
		register(VisibleString, VisibleString.class);
		register(Sequence, SEQUENCE.class);
		register(Set, SET.class);
		// All context-specific tags share this one entry keyed by tag number 0 and class 128;
		// create redirects class-128 types to it.
		register(NewAsn1Type, ConSpec.class);
		register(Unknown, UNKNOWN.class);
    }


    /**
     * Not final: create overwrites the tag number on the TYPE of a newly created context-specific
     * instance.
     */
    protected int TagNo;
    protected int TagClass;
    protected String TypeName;

    public ASN1Type(int tagNum, String typeName, int tagClass) {
    	TagNo = tagNum;
    	TypeName = typeName;
    	TagClass = tagClass;
    }

    /**
     * Builds a new object with the same three fields, so it equals the original.
     */
    public Object clone() {
		return new ASN1Type(TagNo, TypeName, TagClass);
    }

    static ASN1 create(ASN1Type type) throws InstantiationException {
		ASN1 ret;
		// A null type is treated as NULL.
		if(type == null)
			type = Null;
		// CONTEXT-SPECIFIC 타입은 공통 구현을 생성한 뒤 태그 번호만 바꾼다.
		if(type.TagClass == 128) {
			// Creates the shared context-specific implementation, then sets its tag number to the
			// requested one, so [3] gives TagNo 3.
			ret = (ASN1)ASN1Registry.create(Asn1Cls, NewAsn1Type, false);
			ret.TYPE.TagNo = type.TagNo;
		} else {
	    	ret = (ASN1)ASN1Registry.create(Asn1Cls, type, false);
		}
		return ret;
    }

    static ASN1 create(ASN1Type type, Object value) throws InstantiationException {
		// Sets the value on the fresh instance before returning it.
		ASN1 ret = create(type);
		ret.setValue(value);
		return ret;
    }

    public boolean equals(Object obj) {
		if(!(obj instanceof ASN1Type))
		    return false;
		ASN1Type t = (ASN1Type)obj;
		if(TagNo == t.TagNo && TagClass == t.TagClass)
		    return true;
		return false;
    }


	public String getName() {
    	return TypeName;
    }

    public int getTagClass() {
    	return TagClass;
    }

    public int getTagNumber() {
    	return TagNo;
    }

    public int hashCode() {
		// Tag class goes in the top byte and the tag number in the low bits, so [3]
		// context-specific gives 3 | 128 << 24; equal types get equal hashes.
		return TagNo | TagClass << 24;
    }

    /**
     * ASN1의 구현들이 가지는 타입 정의 및 클래스를 등록한다.
     * @param type 등록할 ASN.1 타입
     * @param cls 해당 타입의 구현 클래스
     */
    static void register(ASN1Type type, Class cls) {
    	// Delegates to the shared registry with the ASN1 class as interface key.
    	ASN1Registry.register(Asn1Cls, type, cls);
    }

    public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ASN.1 ");
		// Tag class values 64, 128 and 192 print as APPLICATION, CONTEXT-SPECIFIC and PRIVATE; any
		// other value prints as UNIVERSAL.
		if(TagClass == 64)
		    sb.append("APPLICATION");
		else if(TagClass == 128)
		    sb.append("CONTEXT-SPECIFIC");
		else if(TagClass == 192)
		    sb.append("PRIVATE");
		else
		    sb.append("UNIVERSAL");
		sb.append(" 클래스 [타입명 = " + TypeName + " | 태그 번호 = " + TagNo + "]");
		return sb.toString();
    }

}
