package kr.co.dratelix.lock.x509.exts;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.GeneralNames;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

/**
 * IssuerAltName은 발급자의 또다른 이름을 지정함
 * 이름은 다른 형태로 표현될 수도 있음에 유의할 것
 */
public class IssuerAltName extends X509BasicExtension {

   /**
    * This stays null until init or setNames is called. Until then, toASN1 and toString throw
    * NullPointerException.
    */
   private GeneralNames issuerAltName;
   public static final ObjectID oid =
      new ObjectID("2.5.29.18", "IssuerAltName");

   public IssuerAltName() { }

   public IssuerAltName(GeneralNames altNames) {
      this.issuerAltName = altNames;
   }

   public GeneralNames getNames() {
      return issuerAltName;
   }

    /**
     * 본 확장항의 객체 식별자를 반환함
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
     * ASN1 객체를 바탕으로 본 확장항의 정보를 설정함
     */
   public void init(ASN1 asn1) throws X509ExtensionException {
      try {
         // The whole value is parsed as a GeneralNames and replaces any earlier names.
         issuerAltName = new GeneralNames(asn1);
      }
      catch (ASN1Exception e) {
         throw new X509ExtensionException(e.getMessage());
      }
   }

   public void setNames(GeneralNames altNames) {
      this.issuerAltName = altNames;
   }

    /**
     * 본 확장항 정보를 DER 인코딩 물리 구조로 변환함
     */
   public ASN1 toASN1() {
      return issuerAltName.toASN1();
   }

    /**
     * 본 확장항 정보를 사람이 알아볼 수 있는 문자열로 생성함
     */
   public String toString() {
      return issuerAltName.toString();
   }
}
