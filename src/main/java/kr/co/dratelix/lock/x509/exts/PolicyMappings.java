/*
 * Keeps an ordered list of PolicyMapping entries for a policy-mappings extension. init appends one
 * entry per component of the given sequence, and addMapping and setMappings add or replace
 * entries. toASN1 encodes a sequence built from the array that getMappings returns. Entries keep
 * insertion order, which is also the order in which they are encoded and printed.
 */
package kr.co.dratelix.lock.x509.exts;

import java.util.Vector;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.PolicyMapping;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

public class PolicyMappings extends X509BasicExtension
{
	private Vector policyMappings = new Vector ();

	public static final ObjectID oid = new ObjectID ("2.5.29.33", "PolicyMappings");

	public void addMapping (PolicyMapping mapping) {policyMappings.addElement (mapping);}

	public PolicyMapping[] getMappings ()
	{
		PolicyMapping[] mappings = new PolicyMapping[policyMappings.size ()];
		// A new array is filled on each call, so changing it does not change the list, though the
		// entries themselves are the same objects.
		policyMappings.copyInto (mappings);

		return mappings;
	}

	public ObjectID getOID () {return oid;}
	public int hashCode () {return oid.hashCode ();}

	public void init (ASN1 asn1) throws X509ExtensionException
	{
		try {
			// Entries are appended to those already held, so calling init twice keeps both sets.
			for (int i = 0; i < asn1.countComponents (); i++)
				policyMappings.addElement (new PolicyMapping (asn1.getComponentAt (i)));
		}
		catch (ASN1Exception ex) {throw new X509ExtensionException (ex.toString ());}
	}

	public void setMappings (PolicyMapping[] mappings)
	{
		// The previous list is discarded, not merged with the new entries.
		policyMappings = new Vector ();
		for (int i = 0; i < mappings.length; i++) policyMappings.addElement (mappings[i]);
	}

	public ASN1 toASN1 () throws X509ExtensionException
	{
		try {return new SEQUENCE (getMappings ());}
		catch (ASN1Exception ex) {throw new X509ExtensionException (ex.toString ());}
	}

	public String toString ()
	{
		StringBuffer sb = new StringBuffer ();
		for (int i = 0; i < policyMappings.size (); i++) {
			sb.append ("매핑 " + (i + 1) + ": ");
			sb.append (((PolicyMapping) policyMappings.elementAt (i)).getIssuerPolicy ().getName ());
			sb.append (" = ");
			sb.append (((PolicyMapping)
			                    policyMappings.elementAt (i)).getSubjectPolicy ().getName ());
			// A newline goes only between entries, so two mappings give "매핑 1: A = B\n매핑 2: C = D"
			// with no trailing newline, and an empty list gives "".
			if (i < policyMappings.size () - 1) sb.append ("\n");
		}

		return sb.toString ();
	}
}
