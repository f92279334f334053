/*
 * Keeps the raw bytes of a subject-key-identifier extension: init reads them from an ASN1 value's
 * byte content, and toASN1 writes them back as an OctetString.
 */
package kr.co.dratelix.lock.x509.exts;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.lock.x509.X509BasicExtension;

public class SubjectKeyID extends X509BasicExtension
{
	private byte[] keyIdentifier;

	public static final ObjectID oid = new ObjectID ("2.5.29.14", "SubjectKeyID");

	public SubjectKeyID () {}
	/**
	 * The array is stored as passed, so later writes to the caller's array change this identifier.
	 */
	public SubjectKeyID (byte[] keyID) {keyIdentifier = keyID;}

	public byte[] getKeyID () {return keyIdentifier;}
	public ObjectID getOID () {return oid;}
	public int hashCode () {return oid.hashCode ();}
	/**
	 * The decoded value must be a byte array, and it is kept as that same array object.
	 */
	public void init (ASN1 asn1) {keyIdentifier = (byte[]) asn1.getValue ();}

	/**
	 * 키 식별자의 값을 변경한다.
	 *
	 * @param keyID 새로운 키 식별자
	 */
	public void setKeyID (byte[] keyID) {keyIdentifier = keyID;}

	/**
	 * The encoding uses the current array contents, including any changes made through getKeyID's
	 * returned array.
	 */
	public ASN1 toASN1 () {return new OctetString (keyIdentifier);}

	public String toString ()
	{
		StringBuffer sb = new StringBuffer ();
		sb.append ("소유자 키 식별자: " + JlockUtil.toString (keyIdentifier));

		return sb.toString ();
	}
}
