package kr.co.dratelix.lock.x509.exts;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.x509.X509BasicExtension;

public class CRLNumber extends X509BasicExtension {

   /**
    * Starts at zero, so toASN1 and toString work before any number is set.
    */
   private BigInteger crlNumber = BigInteger.valueOf(0L);

   public static final ObjectID oid = new ObjectID("2.5.29.20", "CRLNumber");

   public CRLNumber() {
   }

   public CRLNumber(BigInteger crlNo) {
      this();
      crlNumber = crlNo;
   }

   /**
    * CRL 일련번호를 반환함
    */
   public BigInteger getCRLNumber() {
      return crlNumber;
   }

   /**
    * 해당 확장항의 객체 식별자를 반환함
    */
   public ObjectID getOID() {
      return oid;
   }

   /**
    * 본 확장항의 해시값을 반환함
    */
   public int hashCode() {
      return oid.hashCode();
   }

   /**
    * ASN1 객체 정보에 기반하여 본 확장항 정보를 설정함
    */
   public void init(ASN1 asn1) {
      // Expects an INTEGER whose value is a BigInteger. Any other value type throws
      // ClassCastException.
      crlNumber = (BigInteger)asn1.getValue();
   }

   /**
    * CRL 일련번호를 설정함
    */
   public void setCRLNumber(BigInteger crlNo) {
      crlNumber = crlNo;
   }

   /**
    * 본 확장항 정보를 ASN1 객체로 변환함
    */
   public ASN1 toASN1() {
      return new INTEGER(crlNumber);
   }

   /**
    * 본 확장항 정보를 16진수 문자열로 변환함
    */
   public String toString() {
      // For example, 255 prints as "0xff" and -255 prints as "0x-ff".
      return "0x" + crlNumber.toString(16);
   }
}
