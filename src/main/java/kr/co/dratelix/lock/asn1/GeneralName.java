/*
 * Holds one choice of an X.509 GeneralName as a tag number plus a Java value whose class depends
 * on that tag, and converts it both ways. The decoding constructor reads the context-specific tag
 * number of a ConSpec and builds a KisaName, a String, a Name or an ObjectID from the tagged
 * content. toASN1 reverses that mapping and wraps the value in a ConSpec with the same tag, and
 * toString prefixes a label chosen by the tag. Callers of getName must cast the result according
 * to getType.
 */
package kr.co.dratelix.lock.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class GeneralName {
    private Object generalName;
    /**
     * -1 marks that no choice is set; it stays so when the two-argument constructor gets a tag
     * outside 0..8, and toString then prints only "Undefined: ".
     */
    private int gnType = -1; // GeneralName.NOT_SET
    
    private static final int NOT_SET = -1;
    public static final int otherName = 0;
    public static final int rfc822Name = 1;
    public static final int dNSName = 2;
    public static final int x400Address = 3;
    public static final int directoryName = 4;
    public static final int ediPartyName = 5;
    public static final int uniformResourceIdentifier = 6;
    public static final int iPAddress = 7;
    public static final int registeredID = 8;
    
    public GeneralName(int type, Object name) {
        // An out-of-range type leaves both fields untouched, so the object keeps type -1 and a
        // null name instead of failing.
        if (type < otherName || type > registeredID) {
            return;

        }
        generalName = name;
        gnType = type;
    }
    
    public GeneralName(ASN1 name) throws ASN1Exception {
        if (!name.instanceOf(ASN1Type.ConSpec)) 
            throw new ASN1Exception("GeneralName 구조가 없습니다.");
        
        // The tag number itself selects the choice, e.g. a ConSpec with tag 2 becomes a dNSName;
        // tags above 8 match no case and leave the name null.
        gnType = name.getAsn1Type().TagNo;
        
        switch (gnType) {
        case otherName:
            generalName = new KisaName(name);
            break;

        // These four choices carry raw content bytes turned into a String; all but iPAddress use
        // the platform default charset, and toASN1 encodes with the same rule, so a value read and
        // written on one platform round-trips.
        case rfc822Name:
        case dNSName:
        case uniformResourceIdentifier:
        case iPAddress:
            // IP addresses are binary octets, kept one char per byte.
            generalName = new String(((byte[]) name.getValue()), gnType == iPAddress ? StandardCharsets.ISO_8859_1 : Charset.defaultCharset());
            break;

        case x400Address:
            generalName = new String("구현 안됨!");
            break;

        case directoryName:
            // directoryName content is itself a Name structure, so the inner ASN1 value is decoded
            // as a whole Name.
            generalName = new Name((ASN1) name.getValue());
            break;

        case ediPartyName:
            generalName = new String("구현 안됨!");
            break;

        case registeredID:
            generalName = ((ObjectID) name.getValue());
            break;
        }

    }

    public Object getName() {
        return generalName;
    }

    public int getType() {
        return gnType;
    }

    public ASN1 toASN1() {
        ASN1 gnObject = null;
        boolean isImplicit = false;
        
        switch (gnType) {
        case otherName:
            // otherName returns KisaName's own encoding without an outer ConSpec, because
            // KisaName.toASN1 already yields a ConSpec with tag 0, the otherName tag.
            gnObject = ((KisaName) generalName).toASN1();
            return gnObject;
            
        case rfc822Name:
        case dNSName:
        case uniformResourceIdentifier:
        case iPAddress:
            // Bytes come back from the String with the charset used when decoding, e.g. an
            // iPAddress of four chars gives exactly four octets.
            gnObject = new OctetString((((String) generalName).getBytes(gnType == iPAddress ? StandardCharsets.ISO_8859_1 : Charset.defaultCharset())));
            // Only the string choices are flagged implicit, the ASN.1 way of letting the context
            // tag stand in place of the OctetString tag; directoryName and registeredID keep their
            // own tag inside the wrapper.
            isImplicit = true;
            break;
            
        case x400Address:
            break;
            
        case directoryName:
            gnObject = ((Name) generalName).toASN1();
            break;
            
        case ediPartyName:
            break;
            
        case registeredID:
            gnObject = ((ObjectID) generalName);
        }
 
        // The wrapper reuses the choice number as its context tag, matching what the decoding
        // constructor reads back.
        return new ConSpec(gnType, gnObject, isImplicit);
    }
    
    /**
     * 인증서 내용 출력을 위한 String 화된 구성 요소 반환
     * 
     * @return GeneralName의 String화된 구성 요소
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        switch (gnType) {
        case otherName:
            sb.append("Other Name: ");
            break;

        case rfc822Name:
            sb.append("RFC822 Name: ");
            break;

        case dNSName:
            sb.append("DNS Name: ");
            break;

        case x400Address:
            sb.append("X.400 Address: ");
            break;

        case directoryName:
            sb.append("Directory Name: ");
            break;

        case ediPartyName:
            sb.append("EDI Party Name: ");
            break;

        case uniformResourceIdentifier:
            sb.append("URI: ");
            break;

        case iPAddress:
            sb.append("IP Address: ");
            break;

        case registeredID:
            sb.append("Registered ID: ");
            break;

        default:
            sb.append("Undefined: ");
            break;
        }

        // Only a set type (0 or more) appends the value, so an unset name prints just its label.
        if (gnType >= otherName) sb.append(generalName.toString());

        return sb.toString();
    }
}
