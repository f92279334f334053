package kr.co.dratelix.lock.x509.exts;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.GeneralNames;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

public class AuthorityKeyID extends X509BasicExtension {

   /**
    * Each of the three fields may be null, meaning absent; toASN1 and toString skip null fields.
    */
   private byte[] keyIdentifier;
   private GeneralNames authCertIssuer;
   private java.math.BigInteger authCertSN;

   public static final ObjectID oid =
      new ObjectID("2.5.29.35", "AuthorityKeyID");

   public AuthorityKeyID() { }

   /**
    * 인증기관 인증서의 발급자 정보를 반환함
    */
   public GeneralNames getIssuer() {
      return authCertIssuer;
   }

   /**
    * 발급자의 공개키 일련번호를 반환함
    */
   public byte[] getKeyID() {
      return keyIdentifier;
   }

   /**
    * 해당 확장항의 객체 식별자를 반환함
    */
   public ObjectID getOID() {
      return oid;
   }

   /**
    * 인증기관 인증서의 일련번호를 반환함
    */
   public java.math.BigInteger getSerialNumber() {
      return authCertSN;
   }

    /**
     * 본 확장항의 해시코드를 반환함
     */
   public int hashCode() {
      // Built from the OID alone, so every AuthorityKeyID has the same hash whatever its fields
      // hold.
      return oid.hashCode();
   }

    /**
     * ASN1 객체를 바탕으로 해당 확장항을 생성함
     */
   public void init(ASN1 asn1) throws X509ExtensionException {
      try {
         for (int i = 0; i < asn1.countComponents(); i++) {
				// Each component must be a ConSpec; any other type throws ClassCastException,
				// which the catch below does not wrap.
				ConSpec cs = (ConSpec)asn1.getComponentAt(i);
            // Tags other than 0, 1 and 2 are ignored, and a repeated tag overwrites the earlier
            // value.
            switch (cs.getAsn1Type().getTagNumber()) {
               case 0:
                  keyIdentifier = (byte[])cs.getValue();
                  break;
               case 1:
				  ASN1 ao = (ASN1)cs.getValue();
                  authCertIssuer = new GeneralNames(ao);
                  break;
               case 2:
                  // An implicit tag gives the raw content bytes; otherwise the content is an inner
                  // ASN1 whose value is already a BigInteger.
                  if (cs.hasImplicit()) {
                     byte[] b = (byte[])cs.getValue();
                     // Reads the bytes as an unsigned magnitude: serial 128 is written by toASN1
                     // as bytes 00 80, and this gives back 128.
                     authCertSN = new BigInteger(1, b);
                  }
                  else
                     authCertSN = (java.math.BigInteger)
                        ((ASN1)cs.getValue()).getValue();
                  break;
            }
         }
      }
      catch (ASN1Exception e) {
         // Only the message is kept, not the original ASN1Exception.
         throw new X509ExtensionException(e.getMessage());
      }
   }

   /**
    * 인증기관 인증서의 발급자 정보를 설정함
    */
   public void setIssuer(GeneralNames issuer) {
      this.authCertIssuer = issuer;
   }

   /**
    * 발급자의 공개키 일련번호를 설정함
    */
   public void setKeyID(byte[] keyID) {
      this.keyIdentifier = keyID;
   }

   /**
    * 인증기관 인증서의 일련번호를 설정함
    */
   public void setSerialNumber(java.math.BigInteger serialNumber) {
      this.authCertSN = serialNumber;
   }

    /**
     * 본 확장항 정보를 DER 인코딩 물리 구조로 변환함
     */
   public ASN1 toASN1() {

      // With all three fields null the result is an empty SEQUENCE.
      SEQUENCE asn1AuthKeyID = new SEQUENCE();
      if (keyIdentifier != null)
         asn1AuthKeyID.addComponent(
            new ConSpec(0, new OctetString(keyIdentifier), true));
      if (authCertIssuer != null)
         
         asn1AuthKeyID.addComponent(
            new ConSpec(1, authCertIssuer.toASN1()));
      if (authCertSN != null)
         asn1AuthKeyID.addComponent(
            new ConSpec(2,
               new OctetString(authCertSN.toByteArray()),
               true));
      
      return asn1AuthKeyID;
   }

    /**
     * 본 확장항의 요약 정보를 문자열로 생성함
     */
   public String toString() {

      StringBuffer sb = new StringBuffer();
      
      if (keyIdentifier != null)
         sb.append("키 식별자: " + JlockUtil.toString(keyIdentifier) + "\n");
      if (authCertIssuer != null)
         sb.append("인증기관 인증서 발급자: " + authCertIssuer + "\n");
      if (authCertSN != null)
         sb.append("인증기관 인증서 일련번호: " + authCertSN.toString(16) + "\n");
      
      // Drops the trailing newline; the guard keeps an empty buffer from getting a negative
      // length.
      if (sb.length() > 0)
         sb.setLength(sb.length()-1);
      return sb.toString();
   }
}
