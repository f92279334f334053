package kr.co.dratelix.lock.x509.exts;

import java.util.Vector;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

/**
 * 확장 키 용도: 공개키를 쓸 수 있는 용도(KeyPurposeId)의 OID 목록
 * (SEQUENCE OF OBJECT IDENTIFIER).
 */
public class ExtendedKeyUsage extends X509BasicExtension {

   public static final ObjectID oid = new ObjectID("2.5.29.37", "ExtendedKeyUsage");

   public static final ObjectID serverAuth = new ObjectID("1.3.6.1.5.5.7.3.1", "serverAuth");
   public static final ObjectID clientAuth = new ObjectID("1.3.6.1.5.5.7.3.2", "clientAuth");
   public static final ObjectID codeSigning = new ObjectID("1.3.6.1.5.5.7.3.3", "codeSigning");
   public static final ObjectID emailProtection = new ObjectID("1.3.6.1.5.5.7.3.4", "emailProtection");
   public static final ObjectID timeStamping = new ObjectID("1.3.6.1.5.5.7.3.8", "timeStamping");
   public static final ObjectID ocspSigning = new ObjectID("1.3.6.1.5.5.7.3.9", "OCSPSigning");
   public static final ObjectID anyExtendedKeyUsage = new ObjectID("2.5.29.37.0", "anyExtendedKeyUsage");

   private final Vector purposes = new Vector();

   public ExtendedKeyUsage() {
   }

   /**
    * 해당 확장항의 객체 식별자를 반환함
    */
   public ObjectID getOID() {
      return oid;
   }

   /**
    * 키 용도의 OID들을 반환함
    */
   public ObjectID[] getKeyPurposeIDs() {
      ObjectID[] ids = new ObjectID[purposes.size()];
      purposes.copyInto(ids);
      return ids;
   }

    /**
     * 본 확장항의 해시값을 반환함
     */
   public int hashCode() {
      return oid.hashCode();
   }

    /**
     * ASN1 객체 정보를 바탕으로 본 확장항 정보를 생성함
     */
   public void init(ASN1 asn1) throws X509ExtensionException {
      purposes.removeAllElements();
      try {
         for (int i = 0; i < asn1.countComponents(); i++)
            purposes.addElement((ObjectID) asn1.getComponentAt(i));
      } catch (ASN1Exception e) {
         throw new X509ExtensionException(e.getMessage());
      }
   }

    /**
     * 본 확장항 정보를 DER 인코딩 물리적 구조체로 변환함
     */
   public ASN1 toASN1() {
      SEQUENCE seq = new SEQUENCE();
      for (int i = 0; i < purposes.size(); i++)
         seq.addComponent((ObjectID) purposes.elementAt(i));
      return seq;
   }

    /**
     * 본 확장항 정보를 사람이 알아볼 수 있는 정보로 변환함
     */
   public String toString() {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < purposes.size(); i++) {
         if (i > 0)
            sb.append(" | ");
         sb.append(((ObjectID) purposes.elementAt(i)).getName());
      }
      return sb.toString();
   }
}
