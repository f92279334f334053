/*
 * Represents an otherName of type id_kisa_identifyData: a real name plus optional extra attributes
 * kept as AVAs keyed by their ObjectID. decode walks ConSpec, then ConSpec, then SEQUENCE to read
 * the name and the optional attribute SEQUENCE, and toASN1 rebuilds the same nesting, so the two
 * must change together. GeneralName uses this class for its otherName choice. equals, hashCode and
 * toString all work from the name and the attribute table.
 */
package kr.co.dratelix.lock.asn1;

import java.util.Enumeration;
import java.util.Hashtable;

import kr.co.dratelix.lock.util.JlockErrorException;

/**
 * KisaName 값
 * 
 */
public class KisaName implements ASN1Structure {
    /**
     * Keys are ObjectIDs, so adding an AVA whose OID is already present replaces the earlier one;
     * Hashtable also fixes no iteration order.
     */
    protected Hashtable addInfo = new Hashtable();
    private String realName;

    public KisaName() {
        
    }
    
    public KisaName(byte[] name) throws ASN1Exception {
        this(new ASN1Info(name).toASN1());
    }

    public KisaName(ASN1 asn1) throws ASN1Exception {
        decode(asn1);
    }

    public void addInfo(AVA ava) {
        addInfo.put(ava.getType(), ava);
    }

    public void addInfo(ObjectID oid, Object value) {
        addInfo.put(oid, new AVA(oid, value));
    }

    public void addName(String name) {
        realName = name;
    }

    public void decode(ASN1 asn1) throws ASN1Exception {
        ObjectID oid;
        AVA ava;
        ConSpec kisaName, idCs;
        SEQUENCE identifyData, addInfoSeq;

        try {
            // Any cast or component failure in the steps below is caught and rethrown as an
            // ASN1Exception carrying the original exception text.
            kisaName = (ConSpec) asn1;
            oid = (ObjectID) kisaName.getComponentAt(0);
            // Only the identifyData OID is accepted; any other otherName type is rejected before
            // its content is read.
            if (!oid.equals(ObjectID.id_kisa_identifyData)) 
                throw new ASN1Exception("ObjectID가 적당하지 않습니다.");
            
            idCs = (ConSpec) kisaName.getComponentAt(1);
            identifyData = (SEQUENCE) idCs.getComponentAt(0);
            realName = (String) identifyData.getComponentAt(0).getValue();
            // The attribute list is read only when identifyData has exactly two components; with
            // one, only the name is set.
            if (identifyData.countComponents() == 2) {
                addInfoSeq = (SEQUENCE) identifyData.getComponentAt(1);
                for (int i = 0; i < addInfoSeq.countComponents(); i++) {
                    ava = new AVA(addInfoSeq.getComponentAt(i));
                    addInfo.put(ava.getType(), ava);
                }
            }
        } catch (Exception e) {
            throw new ASN1Exception(e.toString());
        }
    }

    public Enumeration elements() {
        return addInfo.elements();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof KisaName)) return false;

        KisaName nameObject = (KisaName) obj;
        // Names must match first; then each OID in this object's table must give an equal AVA in
        // obj, while entries found only in obj are not checked.
        if (!nameObject.getName().equals(realName)) return false;

        ObjectID oid;
        Enumeration e = addInfo.keys();
        boolean isEqual = true;

        while (e.hasMoreElements()) {
            oid = (ObjectID) e.nextElement();
            if (!getInfo(oid).equals(nameObject.getInfo(oid))) {
                isEqual = false;
                break;
            }
        }

        return isEqual;
    }

    public byte[] getEncoded() {
        byte[] encoded;
        try {
            encoded = new ASN1Info(toASN1()).toByteArray();
        } catch (Exception e) {
            // JlockErrorException is thrown without a throws clause, so callers of getEncoded
            // handle no checked exception.
            throw new JlockErrorException(e.toString());
        }
        return encoded;
    }

    public AVA getInfo() {
        // Returns whichever AVA the table enumerates first; with no attributes the enumeration
        // throws NoSuchElementException.
        return (AVA) addInfo.elements().nextElement();
    }

    public AVA getInfo(ObjectID oid) {
        return (AVA) addInfo.get(oid);
    }

    public String getName() {
        return realName;
    }

    /**
     * Derived from toString, so objects that print the same text share a hash code.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public ASN1 toASN1() {
        SEQUENCE identifyData, info;
        ConSpec idCs, kisaName;

        identifyData = new SEQUENCE();
        // The name is always written as a UTF8String, whatever string type it was decoded from.
        identifyData.addComponent(new UTF8String(realName));

        // The attribute SEQUENCE is omitted when empty, matching decode's two-component check.
        if (addInfo.size() != 0) {
            info = new SEQUENCE();
            Enumeration infos = addInfo.elements();
            while (infos.hasMoreElements()) {
                info.addComponent(((AVA) infos.nextElement()).toASN1());
            }
            identifyData.addComponent(info);
        }

        idCs = new ConSpec(0, identifyData);

        // The OID goes in as component 0 and the wrapped identifyData as component 1, the
        // positions decode reads.
        kisaName = new ConSpec(0, ObjectID.id_kisa_identifyData);
        kisaName.addComponent(idCs);

        return kisaName;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(realName);
        int infoSize = addInfo.size();
        if (infoSize > 0) {
            sb.append("(");
            Enumeration infos = addInfo.elements();
            while (infos.hasMoreElements()) {
                sb.append(((AVA) infos.nextElement()).toString());
                sb.append(", ");
            }
            // Cuts the trailing ", " after the last AVA, e.g. "name(a, b, " becomes "name(a, b"
            // before ")" is added.
            sb.setLength(sb.length() - 2);
            sb.append(")");
        }

        return sb.toString();
    }
}
