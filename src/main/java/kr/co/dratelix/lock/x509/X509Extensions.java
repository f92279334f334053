/*
 * Holds a set of X.509 extensions as two tables, critical and non-critical, each keyed by
 * extension ObjectID and holding DER bytes rather than typed objects. The tables are filled by
 * parsing an ASN.1 extension sequence or by adding extension objects. getExtension turns stored
 * bytes into a typed object on demand: it picks a class from the static OID registry, or
 * UnknownExtension, sets the criticality and initializes it from the decoded bytes. listExtensions
 * and toString build on getExtension, and toASN1 writes both tables back out as a SEQUENCE of
 * extension entries.
 */
package kr.co.dratelix.lock.x509;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.BOOLEAN;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.lock.x509.exts.AuthorityKeyID;
import kr.co.dratelix.lock.x509.exts.BasicConstraints;
import kr.co.dratelix.lock.x509.exts.CRLDistributionPoints;
import kr.co.dratelix.lock.x509.exts.CRLNumber;
import kr.co.dratelix.lock.x509.exts.CertificatePolicies;
import kr.co.dratelix.lock.x509.exts.ErrorExtension;
import kr.co.dratelix.lock.x509.exts.ExtendedKeyUsage;
import kr.co.dratelix.lock.x509.exts.IssuerAltName;
import kr.co.dratelix.lock.x509.exts.KeyUsage;
import kr.co.dratelix.lock.x509.exts.NameConstraints;
import kr.co.dratelix.lock.x509.exts.PolicyConstraints;
import kr.co.dratelix.lock.x509.exts.PolicyMappings;
import kr.co.dratelix.lock.x509.exts.PrivateKeyUsagePeriod;
import kr.co.dratelix.lock.x509.exts.ReasonCode;
import kr.co.dratelix.lock.x509.exts.SubjectAltName;
import kr.co.dratelix.lock.x509.exts.SubjectKeyID;
import kr.co.dratelix.security.javautil.HashSet;
import kr.co.dratelix.security.javautil.Set;

public class X509Extensions
{
    /**
     * Values are the DER encoding of each extension's inner value, without the OID and critical
     * flag that surround it in the encoded form.
     */
    private Hashtable criticalExts;
    private Hashtable nonCriticalExts;
    /**
     * Static and shared by every instance: filled by the static block and extendable through
     * register, so a registration changes what every later getExtension call builds.
     */
    private static ExtensionRegister extRegistry;
    
    // Map the supported extension OIDs to their implementation classes
    static {
        // Must be created before the register calls below, since register dereferences it.
        X509Extensions.extRegistry = new ExtensionRegister();
        register(AuthorityKeyID.oid, AuthorityKeyID.class);
        register(BasicConstraints.oid, BasicConstraints.class);
        register(CertificatePolicies.oid, CertificatePolicies.class);
        register(CRLDistributionPoints.oid, CRLDistributionPoints.class);
        register(CRLNumber.oid, CRLNumber.class);
        register(ExtendedKeyUsage.oid, ExtendedKeyUsage.class);
        register(IssuerAltName.oid, IssuerAltName.class);
        register(KeyUsage.oid, KeyUsage.class);
        register(NameConstraints.oid, NameConstraints.class);
        register(PolicyConstraints.oid, PolicyConstraints.class);
        register(PolicyMappings.oid, PolicyMappings.class);
        register(PrivateKeyUsagePeriod.oid, PrivateKeyUsagePeriod.class);
        register(ReasonCode.oid, ReasonCode.class);
        register(SubjectAltName.oid, SubjectAltName.class);
        register(SubjectKeyID.oid, SubjectKeyID.class);
    }
    
    public X509Extensions() {
        this.criticalExts = new Hashtable(20);
        this.nonCriticalExts = new Hashtable(20);
    }
    
    public X509Extensions(final ASN1 exts) throws X509ExtensionException {
        this();
        this.parseExtensions(exts);
    }
    
    /**
     * Returns true only when an entry with the same OID already existed in the chosen table and
     * was replaced; a new OID gives false.
     */
    public boolean addExtension(final X509BasicExtension ext) throws X509ExtensionException {
        final byte[] extBytes = DERCoder.encode(ext.toASN1());
        if (ext.isCritical()) {
            if (this.criticalExts.put(ext.getOID(), extBytes) == null) {
                return false;
            }
        }
        else if (this.nonCriticalExts.put(ext.getOID(), extBytes) == null) {
            return false;
        }
        return true;
    }
    
    public int countExtensions() {
        return this.criticalExts.size() + this.nonCriticalExts.size();
    }
    
    /**
     * Builds a fresh instance of the class registered for oid; an unregistered oid surfaces as
     * InstantiationException, which getExtension turns into an UnknownExtension.
     */
    public static X509BasicExtension create(final ObjectID oid) throws InstantiationException {
        return (X509BasicExtension)X509Extensions.extRegistry.create(X509BasicExtension.class, oid, false);
    }
    
    /**
     * Returns a new set on each call, so changing it leaves the table untouched.
     */
    public Set getCriticalExtensionOIDs() {
        final HashSet extOids = new HashSet();
        final Enumeration extOid = this.criticalExts.keys();
        while (extOid.hasMoreElements()) {
            extOids.add(extOid.nextElement());
        }
        return extOids;
    }
    
    /**
     * The critical table is searched first, so if an OID sits in both tables the critical entry
     * wins; null means the OID is in neither. Criticality is set before init so the object carries
     * it even if init fails.
     */
    public X509BasicExtension getExtension(final ObjectID oid) throws X509ExtensionInitException {
        boolean critical = true;
        byte[] ext = (byte[])this.criticalExts.get(oid);
        if (ext == null) {
            ext = (byte[])this.nonCriticalExts.get(oid);
            if (ext == null) {
                return null;
            }
            critical = false;
        }
        Object extension = null;
        try {
            extension = create(oid);
        }
        catch (InstantiationException e) {
            extension = new UnknownExtension(oid);
        }
        ((X509BasicExtension)extension).setCritical(critical);
        try {
            final ASN1 asn1Ext = DERCoder.decode(ext);
            ((X509BasicExtension)extension).init(asn1Ext);
        }
        catch (ASN1Exception e2) {
            // Decode and init failures are both reported with the oid and criticality attached;
            // listExtensions turns them into ErrorExtension entries.
            throw new X509ExtensionInitException(oid, critical, e2.toString());
        }
        catch (X509ExtensionException e3) {
            throw new X509ExtensionInitException(oid, critical, e3.toString());
        }
        return (X509BasicExtension)extension;
    }
    
    /**
     * Builds an ObjectID from the string and returns the stored byte array itself, with the
     * critical entry preferred, or null when absent.
     */
    public byte[] getExtensionValue(final String oid) {
        final Object ext = this.criticalExts.get(new ObjectID(oid));
        if (ext != null) {
            return (byte[])ext;
        }
        return (byte[])this.nonCriticalExts.get(new ObjectID(oid));
    }
    
    public Set getNonCriticalExtensionOIDs() {
        final HashSet extOids = new HashSet();
        final Enumeration extOid = this.nonCriticalExts.keys();
        while (extOid.hasMoreElements()) {
            extOids.add(extOid.nextElement());
        }
        return extOids;
    }
    
    public boolean hasExtensions() {
        if (this.criticalExts.isEmpty() && this.nonCriticalExts.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks only the critical table. It returns true at the first OID that has no registered
     * class and so yields an UnknownExtension, or whose decoding or initialization throws. It
     * returns false when every critical entry is recognized, including when the table is empty.
     */
    public boolean hasUnsupportedCriticalExtension() {
        try {
            final Enumeration extOid = this.criticalExts.keys();
            X509BasicExtension v3ext;
            do {
                if (!extOid.hasMoreElements()) {
                    return false;
                }
                v3ext = this.getExtension((ObjectID)extOid.nextElement());
            } while (!(v3ext instanceof UnknownExtension));
            return true;
        }
        catch (X509ExtensionException e) {
            return true;
        }
    }
    
    /**
     * Critical entries come first, then non-critical ones, each table in Hashtable enumeration
     * order, not insertion order. An entry that fails to build becomes an ErrorExtension, so there
     * is one element per stored OID.
     */
    public Enumeration listExtensions() {
        final Vector extensions = new Vector();
        Enumeration criticalExt = this.criticalExts.keys();
        while (criticalExt.hasMoreElements()) {
            final ObjectID criticalExtOid = (ObjectID)criticalExt.nextElement();
            try {
                extensions.addElement(this.getExtension(criticalExtOid));
            }
            catch (X509ExtensionInitException e1) {
                extensions.addElement(new ErrorExtension(criticalExtOid, true, e1.getMessage()));
            }
        }
        criticalExt = this.nonCriticalExts.keys();
        while (criticalExt.hasMoreElements()) {
            final ObjectID nonCriticalExtOid = (ObjectID)criticalExt.nextElement();
            try {
                extensions.addElement(this.getExtension(nonCriticalExtOid));
            }
            catch (X509ExtensionInitException e2) {
                extensions.addElement(new ErrorExtension(nonCriticalExtOid, false, e2.getMessage()));
            }
        }
        return extensions.elements();
    }
    
    /**
     * Each component is an extension entry: the OID at index 0, an optional BOOLEAN at index 1 and
     * the value as the last component. With two components, i is 2, the value is read from index 1
     * and the entry counts as non-critical. A repeated OID overwrites the earlier entry in the
     * same table.
     */
    protected void parseExtensions(final ASN1 extObj) throws X509ExtensionException {
        try {
            for (int j = 0; j < extObj.countComponents(); ++j) {
                boolean critical = false;
                final ASN1 asn1Ext = extObj.getComponentAt(j);
                final ObjectID extOid = (ObjectID)asn1Ext.getComponentAt(0);
                int i = asn1Ext.countComponents();
                if (i == 3) {
                    // The cast unboxes the Boolean returned by getValue.
                    critical = (boolean)asn1Ext.getComponentAt(1).getValue();
                }
                // The OCTET STRING's contents are stored, so getExtension must DER-decode them
                // again.
                final byte[] extValue = (byte[])asn1Ext.getComponentAt(i - 1).getValue();
                if (critical) {
                    this.criticalExts.put(extOid, extValue);
                }
                else {
                    this.nonCriticalExts.put(extOid, extValue);
                }
            }
        }
        catch (ASN1Exception e) {
            throw new X509ExtensionException(e.getMessage());
        }
    }
    
    /**
     * Adds or overrides the class used for oid in the shared registry, for every instance.
     */
    public static void register(final ObjectID oid, final Class cls) {
        X509Extensions.extRegistry.register(X509BasicExtension.class, oid, cls);
    }
    
    public void removeAllExtensions() {
        this.criticalExts.clear();
        this.nonCriticalExts.clear();
    }
    
    /**
     * Tries the critical table first and returns after the first successful removal, so an OID
     * stored in both tables loses only its critical entry.
     */
    public boolean removeExtension(final ObjectID oid) {
        if (this.criticalExts.remove(oid) != null) {
            return true;
        }
        if (this.nonCriticalExts.remove(oid) != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Critical entries get an explicit BOOLEAN true, while non-critical ones leave the flag out.
     * parseExtensions defaults a missing flag to false, so its output parses back into the same
     * two tables.
     */
    public ASN1 toASN1() throws X509ExtensionException {
        final SEQUENCE asn1X509Extensions = new SEQUENCE();
        Enumeration criticalExt = this.criticalExts.keys();
        while (criticalExt.hasMoreElements()) {
            final SEQUENCE asn1CriticalExt = new SEQUENCE();
            final ObjectID criticalExtOid = (ObjectID)criticalExt.nextElement();
            asn1CriticalExt.addComponent(criticalExtOid);
            asn1CriticalExt.addComponent(new BOOLEAN(true));
            final byte[] criticalExtValue = (byte[])this.criticalExts.get(criticalExtOid);
            if (criticalExtValue == null) {
                throw new JlockErrorException("확장형의 값이 null입니다.");
            }
            asn1CriticalExt.addComponent(new OctetString(criticalExtValue));
            asn1X509Extensions.addComponent(asn1CriticalExt);
        }
        criticalExt = this.nonCriticalExts.keys();
        while (criticalExt.hasMoreElements()) {
            final SEQUENCE asn1NonCriticalExt = new SEQUENCE();
            final ObjectID nonCriticalExtOid = (ObjectID)criticalExt.nextElement();
            asn1NonCriticalExt.addComponent(nonCriticalExtOid);
            final byte[] nonCriticalExtValue = (byte[])this.nonCriticalExts.get(nonCriticalExtOid);
            if (nonCriticalExtValue == null) {
                throw new JlockErrorException("확장형의 값이 null입니다.");
            }
            asn1NonCriticalExt.addComponent(new OctetString(nonCriticalExtValue));
            asn1X509Extensions.addComponent(asn1NonCriticalExt);
        }
        return asn1X509Extensions;
    }
    
    /**
     * Numbers the extensions from 1 in listExtensions order. A null or blank name gets a fallback
     * label, and each entry is followed by the extension's own toString and a blank line.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        int i = 1;
        final Enumeration extension = this.listExtensions();
        while (extension.hasMoreElements()) {
            final X509BasicExtension v3ext = (X509BasicExtension)extension.nextElement();
            sb.append("확장형 #" + i + "    ");
            if (v3ext.isCritical()) {
                sb.append("CRITICAL        ");
            }
            else {
                sb.append("NON-CRITICAL    ");
            }
            final String str = v3ext.getName();
            if (str == null || str.trim().length() == 0) {
                sb.append("알 수 없는 확장형입니다.");
            }
            else {
                sb.append(str);
            }
            sb.append("\n");
            sb.append(v3ext + "\n\n");
            ++i;
        }
        return sb.toString();
    }
}
