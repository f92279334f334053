/*
 * Models one entry of a certificate revocation list: a serial number, a revocation time and an
 * optional set of extensions. It can be built from plain values, from a certificate's serial
 * number, or from a parsed ASN.1 entry. toASN1 and getEncoded turn it back into a sequence of
 * serial, time and extensions. The extensions object is created only by parsing or by
 * addExtension. While it is absent, each extension query answers as if there were none.
 */
package kr.co.dratelix.lock.x509;

import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ChoiceOfTime;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.cert.CRLException;
import kr.co.dratelix.security.cert.X509CRLEntry;
import kr.co.dratelix.security.javautil.Set;

public class RevokedCertificate extends X509CRLEntry {

	private BigInteger serialNo;
	private ChoiceOfTime revokeDate;
	/**
	 * Null until an extension is added or parsed; every extension method checks for this before
	 * delegating.
	 */
	private X509Extensions extensions;

	public RevokedCertificate(BigInteger serialNumber, Date revocationDate) {
		serialNo = serialNumber;
		revokeDate = new ChoiceOfTime(revocationDate);
	}

	public RevokedCertificate(ASN1 asn1) throws CRLException {
		try {
			serialNo = (BigInteger) asn1.getComponentAt(0).getValue();
			revokeDate = new ChoiceOfTime(asn1.getComponentAt(1));
			// The third component is optional, so a two-component entry leaves extensions null.
			if (asn1.countComponents() > 2)
				extensions = new X509Extensions(asn1.getComponentAt(2));
		} catch (ASN1Exception e1) {
			throw new CRLException(e1.getMessage());
		} catch (X509ExtensionException e2) {
			throw new CRLException(e2.getMessage());
		}
	}

	/**
	 * Keeps only the certificate's serial number; nothing else from the certificate is stored.
	 */
	public RevokedCertificate(X509Certificate cert, Date revocationDate) {
		serialNo = cert.getSerialNumber();
		revokeDate = new ChoiceOfTime(revocationDate);
	}

	public void addExtension(X509BasicExtension ext)
			throws X509ExtensionException {
		if (extensions == null)
			extensions = new X509Extensions();
		extensions.addExtension(ext);
	}

	public int countExtensions() {
		if (extensions == null)
			return 0;
		else
			return extensions.countExtensions();
	}

	/**
	 * Returns null rather than an empty set when no extensions exist. The non-critical set,
	 * listExtensions and both lookups do the same.
	 */
	public Set getCriticalExtensionOIDs() {
		if (extensions == null)
			return null;
		else
			return extensions.getCriticalExtensionOIDs();
	}

	/**
	 * DER bytes of the same structure toASN1 builds.
	 */
	public byte[] getEncoded() throws CRLException {
		return DERCoder.encode(toASN1());
	}

	public X509BasicExtension getExtension(ObjectID oid)
			throws X509ExtensionInitException {
		if (extensions == null)
			return null;
		else
			return extensions.getExtension(oid);
	}

	public byte[] getExtensionValue(String oid) {
		if (extensions == null)
			return null;
		else
			return extensions.getExtensionValue(oid);
	}

	public Set getNonCriticalExtensionOIDs() {
		if (extensions == null)
			return null;
		else
			return extensions.getNonCriticalExtensionOIDs();
	}

	public Date getRevocationDate() {
		return revokeDate.getDate();
	}

	public BigInteger getSerialNumber() {
		return serialNo;
	}

	public boolean hasExtensions() {
		if (extensions == null)
			return false;
		else
			return extensions.hasExtensions();
	}

	/**
	 * With no extensions there is no critical one, so the answer is false.
	 */
	public boolean hasUnsupportedCriticalExtension() {
		if (extensions == null)
			return false;
		else
			return extensions.hasUnsupportedCriticalExtension();
	}

	public Enumeration listExtensions() {
		if (extensions == null)
			return null;
		else
			return extensions.listExtensions();
	}

	/**
	 * Keeps the emptied extensions object, so toASN1 still adds an extensions component after this
	 * call.
	 */
	public void removeAllExtensions() {
		if (extensions != null)
			extensions.removeAllExtensions();
	}

	public boolean removeExtension(ObjectID oid) {
		if (extensions == null)
			return false;
		else
			return extensions.removeExtension(oid);
	}

	/**
	 * Builds the entry in encoding order: the serial as an INTEGER, then the time, then extensions
	 * only when the object exists. Extension encoding errors become CRLException.
	 */
	public ASN1 toASN1() throws CRLException {
		SEQUENCE asn1RevokedCert = null;
		try {
			asn1RevokedCert = new SEQUENCE();
			asn1RevokedCert.addComponent(new INTEGER(serialNo));
			asn1RevokedCert.addComponent(revokeDate.toASN1());
			if (extensions != null)
				asn1RevokedCert.addComponent(extensions.toASN1());
		} catch (X509ExtensionException e) {
			throw new CRLException(e.getMessage());
		}
		return asn1RevokedCert;
	}

	public String toString() {
		return toString(false);
	}

	/**
	 * When the extensions object exists but holds none, hasExtensions is false and nothing about
	 * extensions is printed. Otherwise, detailed prints the extensions object's own text and
	 * non-detailed prints only its count, for example 2.
	 */
	public String toString(boolean detailed) {
		StringBuffer sb = new StringBuffer();
		sb.append("폐지된 인증서: ");
		sb.append("일련번호: " + serialNo + "\n");
		sb.append("폐지일자: " + revokeDate.getDate() + "\n");
		if (hasExtensions())
			if (detailed)
				sb.append(extensions);
			else
				sb.append("확장형: " + extensions.countExtensions());
		return sb.toString();
	}
}
