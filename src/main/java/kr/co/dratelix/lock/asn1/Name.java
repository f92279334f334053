/*
 * Holds an X.500 distinguished name as an ordered Vector of RDNs. Decoding accepts either a single
 * SET, taken as one RDN, or a SEQUENCE whose components are each an RDN, while toASN1 always
 * writes a SEQUENCE in stored order. Lookups search the RDNs in order for an AVA of a given
 * ObjectID. The two toString forms give a display string and a lowercase comma-joined form that
 * can run in reverse, and getName and hashCode are built on them.
 */
package kr.co.dratelix.lock.asn1;

import java.util.Enumeration;
import java.util.Vector;

import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.Principal;

/**
 * RDN들로 구성된 X.500 구성 용 Name 값
 * 
 */
public class Name implements Principal, ASN1Structure {
    /**
     * Keeps RDNs in the order they were added or decoded; that order drives encoding and printing.
     */
    private Vector names = new Vector();

    public Name() {
    }
    
    public Name(byte[] name) throws ASN1Exception {
        this(new ASN1Info(name).toASN1());
    }

    public Name(ASN1 asn1) throws ASN1Exception {
        decode(asn1);
    }

    public void addRDN(ObjectID oid, Object value) {
        names.addElement(new RDN(oid, value));
    }

    public void addRDN(RDN rdn) {
        names.addElement(rdn);
    }

    public void decode(ASN1 asn1) throws ASN1Exception {
        // SET 하나면 단일 RDN, 아니면 RDN들의 SEQUENCE
        RDN rdn;
        int i;
        // decode appends to names and does not clear it, so decoding into an already filled Name
        // adds its RDNs after the existing ones.
        if (asn1.instanceOf(ASN1Type.Set)) {
            rdn = new RDN(asn1);
            names.addElement(rdn);
            return;
        }
        for (i = 0; i < asn1.countComponents(); i++) {
            rdn = new RDN(asn1.getComponentAt(i));
            names.addElement(rdn);
        }
    }

    public Enumeration elements() {
        return names.elements();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Name)) return false;
        
        Name nameObject = (Name) obj;

        // Compares as sets: each RDN here must equal some RDN in obj at any position; matching is
        // not one-to-one, so with equal sizes a repeated RDN can match the same partner twice.
        if (names.size() != nameObject.names.size()) return false;

        RDN rdn1, rdn2;
        boolean isEqual;

        for (int i = 0; i < names.size(); i++) {
            rdn1 = (RDN) names.elementAt(i);
            isEqual = false;

            for (int j = 0; j < nameObject.names.size(); j++) {
                rdn2 = (RDN) nameObject.names.elementAt(j);
                if (rdn1.equals(rdn2)) {
                    isEqual = true;
                    break;
                }
            }

            if (!isEqual) return false;
        }

        return true;
    }

    public byte[] getEncoded() {
        byte[] encoded;
        try {
            encoded = new ASN1Info(toASN1()).toByteArray();
        } catch (Exception e) {
            throw new JlockErrorException(e.toString());
        }

        return encoded;
    }

    public String getName() {
        return this.toString();
    }

    public String getName(boolean b) {
        return this.toString(b);
    }

    public String getRDN(ObjectID oid) {
        if (names.size() == 0) return null;

        String value = null;
        AVA ava = null;
        int i = 0;
        // Stops at the first RDN giving a non-null value for oid; the value is cast to String, so
        // the AVA must hold a String.
        do {
            ava = ((RDN) names.elementAt(i)).getAVA(oid);
            if (ava != null) value = (String) ava.getValue();
            i++;
        } while (i < names.size() && value == null);

        return value;
    }

    public String[] getRDNs(ObjectID oid) {
        if (names.size() == 0) return null;

        Vector vec = new Vector();

        for (int i = 0; i < names.size(); i++) {
            AVA ava = ((RDN) names.elementAt(i)).getAVA(oid);
            if (ava != null) {
                String value = (String) ava.getValue();
                if (value != null) vec.addElement(value);
            }
        }

        // No match gives null rather than an empty array, as an empty name does.
        if (vec.size() == 0) return null;

        String[] values = new String[vec.size()];
        vec.copyInto(values);
        return values;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public RDN removeRDN(ObjectID oid) {
        RDN rdn;

        for (int i = 0; i < names.size(); i++) {
            rdn = (RDN) names.elementAt(i);
            if (rdn.getAVA(oid) != null) {
                // Only the first RDN containing oid is removed and returned; later ones stay.
                names.removeElementAt(i);
                return rdn;
            }
        }

        return null;
    }

    public ASN1 toASN1() {
        SEQUENCE name = new SEQUENCE();

        for (int i = 0; i < names.size(); i++)
            name.addComponent(((RDN) names.elementAt(i)).toASN1());

        return name;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < names.size(); i++) {
            sb.append((RDN) names.elementAt(i));
            sb.append(", ");
        }
        // The length check covers an empty name, which yields an empty string.
        if (sb.length() >= 2) sb.setLength(sb.length() - 2);

        return sb.toString();
    }

    public String toString(boolean reverse) {
        StringBuffer sb = new StringBuffer();

        int size = names.size();

        if (reverse == false) {
            for (int i = 0; i < size; i++) {
                // Lowercase form joined by "," without a space; reverse=true walks from the last
                // RDN to the first.
                sb.append(((RDN) names.elementAt(i)).toLowerCaseString(false));
                sb.append(",");
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                sb.append(((RDN) names.elementAt(i)).toLowerCaseString(false));
                sb.append(",");
            }
        }

        // Removes the final comma, if any, so an empty name gives an empty string.
        if (sb.length() >= 1) sb.setLength(sb.length() - 1);

        return sb.toString();
    }
}
