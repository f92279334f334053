package kr.co.dratelix.lock.x509.exts;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

/**
 * ErrorExtension은 손상된 확장항을 표시하기 위해 사용된다.
 */
public class ErrorExtension extends X509BasicExtension {

   /**
    * Unlike the other extensions, the OID is set per instance from the constructor. A null OID
    * makes hashCode throw NullPointerException.
    */
   private ObjectID oid;
   private String errorMsg;
   
   public boolean getCfFlag() {
      return critical;
   }
   
   public ErrorExtension(ObjectID oid, boolean critical, String msg) {
      this.oid = oid;
      this.critical = critical;
      errorMsg = msg;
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
     * 손상된 확장항이므로 아무 작업도 하지 않음
     */
   public void init(ASN1 asn1) {
      // The input is ignored, so the object keeps only the values given to its constructor.
      return;
   }

   public ASN1 toASN1() throws X509ExtensionException {
      // A damaged extension cannot be encoded again. Code that encodes extensions must handle this
      // exception.
      throw new X509ExtensionException("ErrorExtension은 손상된 확장형을 보여줄 때만 사용됩니다.");
   }
    /**
     * 본 확장항 정보를 사람이 읽을 수 있는 문자열로 변환함
     */
   public String toString() {

      StringBuffer sb = new StringBuffer();
      sb.append("이 확장형은 초기화할 수 없습니다.");
      // The error message goes on a second line.
      if (errorMsg != null)
         sb.append("\n" + errorMsg);
      return sb.toString();
   }
}
