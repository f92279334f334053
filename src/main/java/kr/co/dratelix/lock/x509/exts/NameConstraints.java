/*
 * Holds the permitted and excluded subtree lists of an X509 name-constraints extension and
 * converts them to and from ASN1. init reads a sequence of context-tagged components, with tag 0
 * filling the permitted array and tag 1 the excluded array. toASN1 rebuilds that sequence from
 * whichever arrays are non-null. The setters and init write the same two fields, so a null array
 * means that part is absent and is left out of both the encoding and toString.
 */
package kr.co.dratelix.lock.x509.exts;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.GeneralSubtree;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

public class NameConstraints extends X509BasicExtension
{
	private GeneralSubtree[] permittedSubtrees;
	private GeneralSubtree[] excludedSubtrees;



	public static final ObjectID oid = new ObjectID ("2.5.29.30", "NameConstraints");

	public GeneralSubtree[] getESTs () {return excludedSubtrees;}
	public ObjectID getOID () {return oid;}
	public GeneralSubtree[] getPSTs () {return permittedSubtrees;}
	/**
	 * Every instance returns the same hash code, taken from the class-wide identifier.
	 */
	public int hashCode () {return oid.hashCode ();}
	
	public void init (ASN1 asn1) throws X509ExtensionException
	{
		try {
			// Components with a tag number other than 0 or 1 are skipped, and a field whose tag is
			// missing keeps its earlier value. Any exception, including a failed cast, is rethrown
			// as X509ExtensionException carrying the original exception's text.
			for (int i = 0; i < asn1.countComponents (); i++) {
				ConSpec subtrees = (ConSpec) asn1.getComponentAt (i);
				switch (subtrees.getAsn1Type ().getTagNumber ()) {
					case 0 :
						permittedSubtrees = (GeneralSubtree[])
						                    SEQUENCE.parse ((ASN1) subtrees.getValue (),
						                    GeneralSubtree.class);
						break;
					case 1 :
						excludedSubtrees = (GeneralSubtree[])
						                   SEQUENCE.parse ((ASN1) subtrees.getValue (),
						                   GeneralSubtree.class);
						break;
				}
			}
		}
		catch (Exception ex) {throw new X509ExtensionException (ex.toString ());}
	}

	public void setESTs (GeneralSubtree[] eSubtrees) {excludedSubtrees = eSubtrees;}
	public void setPSTs (GeneralSubtree[] pSubtrees) {permittedSubtrees = pSubtrees;}

	public ASN1 toASN1 () throws X509ExtensionException
	{
		SEQUENCE asn1NameConst = new SEQUENCE ();

		try {
			// A non-null but empty array is still written, as a tagged empty sequence.
			if (permittedSubtrees != null) {
				ASN1 asn1PerSubtrees = new SEQUENCE (permittedSubtrees);
				asn1NameConst.addComponent (new ConSpec (0, asn1PerSubtrees));
			}

			if (excludedSubtrees != null) {
				ASN1 asn1ExcSubtrees = new SEQUENCE (excludedSubtrees);
				asn1NameConst.addComponent (new ConSpec (1, asn1ExcSubtrees));
			}

			return asn1NameConst;
		}
		catch (ASN1Exception ex) {throw new X509ExtensionException (ex.toString ());}
	}

	public String toString ()
	{
		StringBuffer sb = new StringBuffer ();
		if (permittedSubtrees != null) {
			sb.append ("허용된 서브트리:\n    ");
			for (int i = 0; i < permittedSubtrees.length; i++) {
				sb.append ("(");
				sb.append (String.valueOf (i + 1) + ") ");
				sb.append (permittedSubtrees[i]);
				sb.append ("\n    ");
			}
		}

		if (excludedSubtrees != null) {
			sb.append ("제외된 서브트리:\n    ");
			for (int i = 0; i < excludedSubtrees.length; i++) {
				sb.append ("(");
				sb.append (String.valueOf (i + 1) + ") ");
				sb.append
				(excludedSubtrees[i]);
				sb.append ("\n    ");
			}
		}

		// drop the trailing "\n    "
		if (sb.length () >= 5) sb.setLength (sb.length() - 5);

		return sb.toString ();
	}
}
