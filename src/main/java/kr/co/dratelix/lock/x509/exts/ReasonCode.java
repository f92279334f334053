/*
 * Stores one integer reason code for a reason-code extension, encoded as an ENUMERATED value and
 * printed as a Korean label. The constructors, setCode and init write the code, and toASN1 and
 * toString read it.
 */
package kr.co.dratelix.lock.x509.exts;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ENUMERATED;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.x509.X509BasicExtension;

public class ReasonCode extends X509BasicExtension
{
	private int reasonCode;

	/**
	 * The named codes are 0 to 6 and 8; no constant is defined for 7.
	 */
	public static int unspecified = 0;
	public static int keyCompromise = 1;
	public static int cACompromise = 2;
	public static int affiliationChanged = 3;
	public static int superseded = 4;
	public static int cessationOfOperation = 5;
	public static int certificateHold = 6;
	public static int removeFromCRL = 8;

	public static final ObjectID oid = new ObjectID ("2.5.29.21", "ReasonCode");

	public ReasonCode () {}
	public ReasonCode (int code) {reasonCode = code;}

	/**
	 * 이유 코드를 반환한다.
	 *
	 * @return 이유 코드
	 */
	public int getCode () {return reasonCode;}

	public ObjectID getOID () {return oid;}
	public int hashCode () {return oid.hashCode ();}
	/**
	 * The decoded value must be an Integer. It is unboxed without a range check, so any number is
	 * accepted and later printed through the default label.
	 */
	public void init (ASN1 asn1) {reasonCode = ((Integer) (asn1.getValue ())).intValue ();}

	/**
	 * 이유 코드를 변경한다.
	 *
	 * @param code 이유 코드
	 */
	public void setCode (int code) {reasonCode = code;}

	public ASN1 toASN1 () {return new ENUMERATED (reasonCode);}

	public String toString ()
	{
		StringBuffer sb = new StringBuffer ();
		switch (reasonCode) {
			case 0 :
				sb.append ("명시 안됨");
				break;
			case 1 :
				sb.append ("키 손상");
				break;
			case 2 :
				sb.append ("CA 손상");
				break;
			case 3 :
				sb.append ("소속 변경");
				break;
			case 4 :
				sb.append ("대체");
				break;
			case 5 :
				sb.append ("운영 중지");
				break;
			case 6 :
				sb.append ("인증서 지연");
				break;
			case 8 :
				sb.append ("CRL에서 제거");
				break;
			// Codes without a label, such as 7, print as "알 수 없는 이유 코드: 7".
			default:
				sb.append ("알 수 없는 이유 코드: " + reasonCode);
		}

		return sb.toString ();
	}
}
