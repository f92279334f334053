package kr.co.dratelix.lock.x509.exts;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.BOOLEAN;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

public class BasicConstraints extends X509BasicExtension {

   public static final ObjectID oid =
      new ObjectID("2.5.29.19", "BasicConstraints");

   private boolean ca = false;
   /**
    * A value of -1 means no path length limit is set, and it is left out of the encoding.
    */
   private int pathLenConst = -1;

   public BasicConstraints() { }

   /**
    * CA 인증서 여부를 설정함
    */
   public BasicConstraints(boolean cA) {
      this();
      this.ca = cA;
   }

   /**
    * CA 인증서 여부(pathLenConst=0이면 CA 기관은 밑으로 분산되지 않음)와
    * 인증 경로의 최대길이를 설정함
    */
   public BasicConstraints(boolean cA, int pLC) {
      this();
      this.ca = cA;
      this.pathLenConst = pLC;
   }

   /**
    * 공개키를 소유한자의 CA 기관 여부를 반환함
    */
   public boolean getCaFlag() {
      return ca;
   }

    /**
     * 해당 확장항의 객체 식별자를 반환함
     */
   public ObjectID getOID() {
      return oid;
   }

   /**
    * 인증 경로의 최대 길이를 반환함
    */
   public int getPLC() {
      return pathLenConst;
   }

    /**
     * 본 확장항의 해시값을 반환함
     */
   public int hashCode() {
      return oid.hashCode();
   }

    /**
     * ASN.1 객체 정보를 바탕으로 본 확장항 정보를 생성함
     */
   public void init(ASN1 asn1) throws X509ExtensionException {
      try {
         for (int i = 0; i < asn1.countComponents(); i++) {
            ASN1 basicConstraints = asn1.getComponentAt(i);
            // Components are recognised by type, not by position. If the BOOLEAN is missing, ca
            // keeps its current value. intValue keeps only the low 32 bits of a larger INTEGER.
            if (basicConstraints.instanceOf(ASN1Type.Boolean))
               ca = ((Boolean)basicConstraints.getValue()).booleanValue();
            else if (basicConstraints.instanceOf(ASN1Type.Integer))
               pathLenConst =
                  ((BigInteger)basicConstraints.getValue()).intValue();
         }
      }
      catch (ASN1Exception e) {
         // toString keeps the exception class name in the message.
         throw new X509ExtensionException(e.toString());
      }
   }

   /**
    * 공개키 소유자의 CA 인증서 여부를 설정함
    */
   public void setCaFlag(boolean cA) {
      ca = cA;
   }

   /**
    * 인증 경로의 최대 길이를 설정함
    */
   public void setPLC(int pLC) {
      pathLenConst = pLC;
   }

    /**
     * 본 확장항 정보를 DER 인코딩 물리 구조체로 변환함
     */
   public ASN1 toASN1() {

      SEQUENCE asn1BasicConst = new SEQUENCE();
      // The CA flag is always written, even when it is false.
      asn1BasicConst.addComponent(new BOOLEAN(ca));
      // Only -1 is skipped. Any other negative value is still encoded, although toString shows
      // only values of 0 or more.
      if (pathLenConst != -1)
         asn1BasicConst.addComponent(new INTEGER(pathLenConst));
      
      return asn1BasicConst;
   }

    /**
     * 본 확장항 정보를 사람이 알아볼 수 있는 문자열로 생성함
     */
   public String toString() {

      StringBuffer sb = new StringBuffer();
      
      // This line is always appended, so the trim below always has a newline to remove.
      sb.append(ca ? "CA 인증서": "일반 인증서").append("\n");
      if (pathLenConst >= 0)
         sb.append("경로 길이: ").append(pathLenConst + "\n");
      
      // 마지막 엔터키는 필요없으므로 버퍼길이를 조정함
      sb.setLength(sb.length()-1);
      return sb.toString(); 
   }
}
