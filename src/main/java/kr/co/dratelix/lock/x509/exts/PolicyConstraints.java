/*
 * Keeps the two integer fields of a policy-constraints extension, using -1 to mean a field is
 * absent. init sets requireEP from a component tagged 0 and inhibitEP from one tagged 1. toASN1
 * and toString include only fields that are not -1, so a value of -1 passed to a setter is never
 * encoded or printed.
 */
package kr.co.dratelix.lock.x509.exts;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

public class PolicyConstraints extends X509BasicExtension
{
	/**
	 * Stays -1 unless init finds the matching tag or a setter changes it.
	 */
	private int requireEP = -1;
	private int inhibitEP = -1;

	public static final ObjectID oid = new ObjectID ("2.5.29.36", "PolicyConstraints");

	public int getIEP () {return inhibitEP;}
	public ObjectID getOID () {return oid;}
	public int getREP () {return requireEP;}
	public int hashCode () {return oid.hashCode ();}

	public void init (ASN1 asn1) throws X509ExtensionException
	{
		try {
			for (int i = 0; i < asn1.countComponents (); i++) {
				ConSpec explicitPolicy = (ConSpec) asn1.getComponentAt (i);
				switch (explicitPolicy.getAsn1Type ().getTagNumber ()) {
					// The tagged value is read as a BigInteger and narrowed with intValue, which
					// keeps only its low 32 bits.
					case 0 :
						requireEP = ((BigInteger)
						                     ((ASN1) (explicitPolicy.getValue ()))
						                     .getValue ()).intValue ();
						break;
					case 1 :
						inhibitEP = ((BigInteger)
						                     ((ASN1) (explicitPolicy.getValue ()))
						                     .getValue ()).intValue ();
						break;
				}
			}
		}
		catch (ASN1Exception ex) {throw new X509ExtensionException (ex.toString ());}
	}

	public void setIEP (int expPolicy) {inhibitEP = expPolicy;}
	public void setREP (int expPolicy) {requireEP = expPolicy;}

	public ASN1 toASN1 ()
	{
		SEQUENCE seq = new SEQUENCE ();
		// For requireEP 0 and inhibitEP -1 the sequence holds one component, tag 0 wrapping
		// INTEGER 0.
		if (requireEP != -1) seq.addComponent (new ConSpec (0, new INTEGER (requireEP)));
		if (inhibitEP != -1) seq.addComponent (new ConSpec (1, new INTEGER (inhibitEP)));

		return seq;
	}

	public String toString ()
	{
		StringBuffer sb = new StringBuffer ();
		if (requireEP != -1) {sb.append ("필수 정책 명세: " + requireEP + "\n");}
		if (inhibitEP != -1) {sb.append ("금지 정책 명세: " + inhibitEP + "\n");}
		// Only the final newline is removed; when both fields are -1 the buffer is empty and "" is
		// returned.
		if (sb.length () > 0) sb.setLength (sb.length () - 1);

		return sb.toString ();
	}

}
