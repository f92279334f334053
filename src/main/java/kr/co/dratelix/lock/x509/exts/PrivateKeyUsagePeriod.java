/*
 * Holds the optional start and end dates of a private-key-usage-period extension as ChoiceOfTime
 * values. The Date constructor and init both fill the two fields, using tag 0 for the start and
 * tag 1 for the end. toASN1 writes back only the fields that are set. Dates given to the
 * constructor are marked for GeneralizedTime encoding.
 */
package kr.co.dratelix.lock.x509.exts;

import java.util.Date;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.ChoiceOfTime;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

public class PrivateKeyUsagePeriod extends X509BasicExtension
{
	private ChoiceOfTime not_before;
	private ChoiceOfTime not_after;

	public static final ObjectID oid = new ObjectID ("2.5.29.16", "PrivateKeyUsagePeriod");

	public PrivateKeyUsagePeriod () {}
	/**
	 * Either date may be null; that field then stays unset and is omitted from toASN1.
	 */
	public PrivateKeyUsagePeriod (Date notBefore, Date notAfter)
	{
		if (notBefore != null) {
			not_before = new ChoiceOfTime (notBefore);
			not_before.setEncodingType (ASN1Type.GeneralizedTime);
		}
		if (notAfter != null) {
			not_after = new ChoiceOfTime (notAfter);
			not_after.setEncodingType (ASN1Type.GeneralizedTime);
		}
	}

	public Date getNotAfter () {return not_after.getDate ();}
	public Date getNotBefore () {return not_before.getDate ();}
	public ObjectID getOID () {return oid;}
	public int hashCode () {return oid.hashCode ();}

	public void init (ASN1 asn1) throws X509ExtensionException
	{
		try {
			for (int i = 0; i < asn1.countComponents (); i++) {
				ConSpec period = (ConSpec) asn1.getComponentAt (i);
				// The implicit tag is set before getValue so the tagged content is read as
				// GeneralizedTime. This happens for every component, including tags other than 0
				// and 1, which are then ignored.
				period.setImplicitTag (ASN1Type.GeneralizedTime);

				ASN1 date = (ASN1) period.getValue ();
				switch (period.getAsn1Type ().getTagNumber ()) {
					case 0 :
						not_before = new ChoiceOfTime (date);
						break;
					case 1 :
						not_after = new ChoiceOfTime (date);
						break;
				}
			}
		}
		catch (ASN1Exception ex) {throw new X509ExtensionException (ex.toString ());}
	}

	public ASN1 toASN1 ()
	{
		SEQUENCE asn1PrivKeyUP = new SEQUENCE ();
		// The tag numbers match the ones init reads, so this encoding can be read back by init.
		if (not_before != null)
			asn1PrivKeyUP.addComponent (new ConSpec (0, not_before.toASN1 (), true));
		if (not_after != null)
			asn1PrivKeyUP.addComponent (new ConSpec (1, not_after.toASN1 (), true));

		return asn1PrivKeyUP;
	}

	public String toString ()
	{
		StringBuffer sb = new StringBuffer ();
		sb.append ("유효기간 시작일자: " + not_before + "\n");
		sb.append ("유효기간 종료일자 : " + not_after);

		return sb.toString ();
	}
}
