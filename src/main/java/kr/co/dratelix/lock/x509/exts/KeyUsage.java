package kr.co.dratelix.lock.x509.exts;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.BitString;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.x509.X509BasicExtension;

/**
 * Bit n of keyUsage stands for bit n of the KeyUsage BIT STRING, from 0x0001 (bit 0) to 0x0100
 * (bit 8).
 */
public class KeyUsage extends X509BasicExtension {

   public static final ObjectID oid = new ObjectID("2.5.29.15", "KeyUsage");

    /**
     * 전자서명용
     */
   public static final int digitalSignature   = 0x0001;

    /**
     * 부인봉쇄용
     */
   public static final int nonRepudiation     = 0x0002;

    /**
     * 키 암호화용
     */
   public static final int keyEncipherment    = 0x0004;

    /*
     * 데이터 암호화용
     */
   public static final int dataEncipherment   = 0x0008;

    /**
     * 키 교환용
     */
   public static final int keyAgreement       = 0x0010;

    /**
     * 키 인증서 서명용
     */
   public static final int keyCertSign        = 0x0020;

    /**
     * CRL 서명용
     */
   public static final int cRLSign            = 0x0040;

    /**
     * 암호화 전용
     */
   public static final int encipherOnly       = 0x0080;

    /**
     * 복호화 전용
     */
   public static final int decipherOnly       = 0x0100;

   private int keyUsage;

   public KeyUsage() { }

   public KeyUsage(int usage) {
      this.keyUsage = usage;
   }

   /**
    * 해당 확장항의 객체 식별자를 반환함
    */
   public ObjectID getOID() {
      return oid;
   }

   /**
    * 해당 인증서의 공개키 용도를 반환함
    */
   public int getUsage() {
      return keyUsage;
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
   public void init(ASN1 asn1) {

      BitString usageBits = (BitString)asn1;
      // The first character of the binary string is bit 0, so the string is reversed before
      // parsing. For example, "0000011" becomes "1100000", which is 96 = keyCertSign | cRLSign. An
      // empty string, or one longer than 31 bits, makes parseInt throw NumberFormatException.
      StringBuffer sb =
         new StringBuffer(usageBits.getBinaryString()).reverse();
      keyUsage = Integer.parseInt(sb.toString(), 2);
   }

   /**
    * 공개키 사용 용도를 설정함
    */
   public void setUsage(int usage) {
      this.keyUsage = usage;
   }

    /**
     * 본 확장항 정보를 DER 인코딩 물리적 구조체로 변환함
     */
   public ASN1 toASN1() {
      // toBinaryString drops leading zeros, so the encoding ends at the highest set bit. For
      // example, 0x0060 becomes "1100000", reversed to "0000011". A value of 0 encodes as "0".
      StringBuffer sb = new StringBuffer(Integer.toBinaryString(keyUsage));
      sb.reverse();
      return new BitString(sb.toString());
   }

   /**
    * 공개키의 용도를 boolean 배열로 표시함
    */
   public boolean[] toBooleans() {

      // There are nine slots, one for each defined flag. A bit above 0x0100, or a negative value,
      // indexes past the end and throws ArrayIndexOutOfBoundsException.
      boolean[] usage = new boolean[9];
      int i = 0;
      for (int ku = keyUsage; ku != 0; ku >>= 1, i++)
         if ((ku & 0x0001) != 0)
            usage[i] = true;

      return usage;
   }

    /**
     * 본 확장항 정보를 사람이 알아볼 수 있는 정보로 변환함
     */
   public String toString() {

      StringBuffer sb = new StringBuffer();

      if ((keyUsage&digitalSignature) != 0)
         sb.append("전자서명용 | ");
      if ((keyUsage&nonRepudiation) != 0)
         sb.append("부인봉쇄용 | ");
      if ((keyUsage&keyEncipherment) != 0)
         sb.append("키 암호화용 | ");
      if ((keyUsage&dataEncipherment) != 0)
         sb.append("데이터 암호화용 | ");
      if ((keyUsage&keyAgreement) != 0)
         sb.append("키 교환용 | ");
      if ((keyUsage&keyCertSign) != 0)
         sb.append("키 인증서 서명용 | ");
      if ((keyUsage&cRLSign) != 0)
         sb.append("CRL 서명용 | ");
      if ((keyUsage&encipherOnly) != 0)
         sb.append("암호화 전용 | ");
      if ((keyUsage&decipherOnly) != 0)
         sb.append("복호화 전용 | ");

      // Removes the trailing " | " separator. The result is empty when no flag is set.
      if (sb.length() >= 3)
         sb.setLength(sb.length()-3);
      return sb.toString();
   }
}
