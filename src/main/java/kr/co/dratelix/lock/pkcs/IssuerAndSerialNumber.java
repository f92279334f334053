package kr.co.dratelix.lock.pkcs;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.Name;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.cert.X509Certificate;

/**
 * 발급자와 일련번호를 다루기 위한 클래스이다
 */
public class IssuerAndSerialNumber
{

    private Name issuerDN;
    private BigInteger serialNo;
    
    /**
     * IssuerAndSerialNumber 객체를 ASN1 객체로부터 생성한다.

     * <PRE>
     * IssuerAndSerialNumber ::= SEQUENCE {
     *   issuer Name,
     *   serialNumber CertificateSerialNumber
     * }
     * </PRE>
     * @param asn1identifier IssuerAndSerialNumber의 ASN1 표현
     */
    public IssuerAndSerialNumber(ASN1 asn1identifier)
      throws ASN1Exception
    {
        // Components are read by position: 0 is the issuer Name and 1 is the serial number, the
        // order toASN1 writes. A serial value that is not a BigInteger fails with
        // ClassCastException.
        this.issuerDN = new Name(asn1identifier.getComponentAt(0));
        this.serialNo = (BigInteger)asn1identifier.getComponentAt(1).getValue();
    }

    /**
     * IssuerAndSerialNumber 객체를 생성한다.
     * @param issuer 발급자
     * @param serialNumber 일련번호
     */
    public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber)
    {
        this.issuerDN = issuer;
        this.serialNo = serialNumber;
    }
    
    /**
     * IssuerAndSerialNumber 객체를 X509Certificate 객체로부터 생성한다.
     * @param cert 인증서
     */
    public IssuerAndSerialNumber(X509Certificate cert)
    {
        // The certificate's issuer principal must be a Name, or the cast fails with
        // ClassCastException.
        this.issuerDN = (Name)cert.getIssuerDN();
        this.serialNo = cert.getSerialNumber();
    }
    
    /**
     * obj로 표현된 IssuerAndSerialNumber객체와 내부의 IssuerAndSerialNumber객체를 비교한다.
     * @param obj IssuerAndSerialNumber 객체
     * @return 두 IssuerAndSerialNumber 객체가 일치하면 true, 다르면 false을 반환한다.
     */
    public boolean equals(Object obj)
    {
        // Serial numbers are compared by numeric value through compareTo, so two different
        // BigInteger objects with the same value match.
        if ( (obj instanceof IssuerAndSerialNumber) &&
             this.issuerDN.equals(((IssuerAndSerialNumber)obj).issuerDN)  &&
             (this.serialNo.compareTo(((IssuerAndSerialNumber)obj).serialNo) == 0)
        )
        {
            return true;            
        }
        else
        {
            return false;
        }
    }

    /**
     * IssuerAndSerialNumber 객체로부터 발급자 정보를 반환한다.
     * @return 발급자
     */
    public Name getIssuer()
    {
        return this.issuerDN;
    }

    /**
     * IssuerAndSerialNumber 객체로부터 일련번호를 반환한다.
     * @return 일련번호
     */
    public BigInteger getSerialNumber()
    {
        return this.serialNo;
    }
    
    /**
     * IssuerAndSerialNumber 객체와 X509Certificate 객체가 참조하는 인증서의 발급자와 일련번호가 일치하는지 검사한다.
     * @param cert 인증서
     * @return 일치하면 true, 다르면 false를 반환한다.
     */
    public boolean sameIssuer(X509Certificate cert) 
    {
        // Both the issuer and the serial number must match the certificate, not the issuer alone.
        if ( this.issuerDN.equals(cert.getIssuerDN()) &&
             (this.serialNo.compareTo(cert.getSerialNumber()) == 0)
        ) 
        {
            return true;
        } 
        else 
        {        
            return false;
        }
    }

    /**
     * IssuerAndSerialNumber 객체를 ASN1 객체로 반환한다.
     * @return IssuerAndSerialNumber의 ASN1 표현
     */
    public ASN1 toASN1()
    {
        // The order, issuer then serial, must match the SEQUENCE definition and the positions read
        // by the ASN1 constructor.
        SEQUENCE asn1IssuerSN = new SEQUENCE();
        asn1IssuerSN.addComponent(this.issuerDN.toASN1());
        asn1IssuerSN.addComponent(new INTEGER(serialNo));
        return asn1IssuerSN;
    }

    /**
     * IssuerAndSerialNumber 객체를 문자열로 반환한다.
     * @return IssuerAndSerialNumber의 문자열 표현
     */
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("일련번호: ").append(serialNo).append("\n");
        sb.append("발급자: ").append(issuerDN).append("\n");
	return sb.toString();
    }
}
