package kr.co.dratelix.lock.x509.exts;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.PolicyInfo;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

/**
 * CertificatePolicies contains set of PolicyInformation objects.
 */
public class CertificatePolicies extends X509BasicExtension {

   /**
    * This stays null until init or setPolicyInfo is called. Until then, toASN1 and toString throw
    * NullPointerException.
    */
   private PolicyInfo[] policyInfos;
   public static final ObjectID oid =
      new ObjectID("2.5.29.32", "CertificatePolicies");

   public CertificatePolicies() {
   }

   public CertificatePolicies(PolicyInfo[] certPolicies) {
      // The array is stored by reference, so later changes by the caller show up here.
      this.policyInfos = certPolicies;
   }

   /**
    * 해당 확장항의 객체 식별자를 반환함
    */
   public ObjectID getOID() {
      return oid;
   }

   /**
    * 본 확장항을 구성하는 정책정보들을 배열로 반환함
    */
   public PolicyInfo[] getPolicyInfo() {
      return policyInfos;
   }

   /**
    * 본 확장항의 해시값을 반환함
    */
   public int hashCode() {
      return oid.hashCode();
   }

   /**
    * ASN1 객체 정보를 바탕으로 본 확장항을 생성함
    */
   public void init(ASN1 asn1) throws X509ExtensionException {
      try {
         // A new array with one slot per component replaces the previous one. If parsing fails
         // partway, the slots after the failure stay null.
         policyInfos = new PolicyInfo[asn1.countComponents()];
         for (int i = 0; i < asn1.countComponents(); i++)
            policyInfos[i] = new PolicyInfo(asn1.getComponentAt(i));
      }
      catch (ASN1Exception e) {
         throw new X509ExtensionException(e.getMessage());
      }
   }
   
   public void setPolicyInfo(PolicyInfo[] certPolicies) {
      this.policyInfos = certPolicies;
   }

   /**
    * 본 확장항 정보를 DER 인코딩 메시지 구조체로 변환함
    */
   public ASN1 toASN1() {

      SEQUENCE asn1CertPolicies = new SEQUENCE();
      for (int i = 0; i < policyInfos.length; i++)
         asn1CertPolicies.addComponent(policyInfos[i].toASN1());

      return asn1CertPolicies;
   }

   /**
    * 본 확장항 정보를 읽기쉬운 문자열로 변환함
    */
   public String toString() {
      
      StringBuffer sb = new StringBuffer();
      
      // Each policy is labelled with its index, e.g. "인증서 정책[0]: ".
      for (int i = 0; i < policyInfos.length; i++)
         sb.append("인증서 정책[" + i + "]: " + policyInfos[i] + "\n");

      // 마지막 엔터키는 필요 없으므로 버퍼길이를 조정함
      if (sb.length() > 0)
         sb.setLength(sb.length()-1);

      return sb.toString();
   }
}
