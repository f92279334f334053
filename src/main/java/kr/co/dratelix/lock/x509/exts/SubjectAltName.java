/*
 * Wraps a GeneralNames value for a subject-alternative-name extension. init decodes it from ASN1,
 * and toASN1 and toString pass straight through to that value.
 */
package kr.co.dratelix.lock.x509.exts;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.GeneralNames;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

public class SubjectAltName extends X509BasicExtension
{
	/**
	 * Stays null until the constructor argument, setNames or init supplies it, and toASN1 and
	 * toString call methods on it.
	 */
	private GeneralNames subjectAltName;

	public static final ObjectID oid = new ObjectID ("2.5.29.17", "SubjectAltName");

	public SubjectAltName () {}
	public SubjectAltName (GeneralNames altNames) {subjectAltName = altNames;}

	public GeneralNames getNames () {return subjectAltName;}
	public ObjectID getOID () {return oid;}
	public int hashCode () {return oid.hashCode ();}

	public void init (ASN1 asn1) throws X509ExtensionException
	{
		// ASN1 failures are rethrown with only the exception's message, not its toString form as
		// the other extensions here use.
		try {subjectAltName = new GeneralNames (asn1);}
		catch (ASN1Exception ex) {throw new X509ExtensionException (ex.getMessage ());}
	}

	/**
	 * 대체 이름을 변경한다.
	 *
	 * @param altNames 새로운 대체 이름
	 */
	public void setNames (GeneralNames altNames) {subjectAltName = altNames;}

	public ASN1 toASN1 () {return subjectAltName.toASN1 ();}
	public String toString () {return subjectAltName.toString ();}
}
