/*
 * Holds one relative distinguished name as attribute-value pairs keyed by their type OID, filled
 * either by adding AVAs or by decoding each component of an ASN.1 value. The same table feeds
 * toASN1, which wraps every AVA in a SET, and the string forms, which join each AVA's text;
 * hashCode reuses the plain string form. A second AVA with the same type replaces the first, and
 * output order follows the table's enumeration, not insertion order.
 */
package kr.co.dratelix.lock.asn1;

import java.util.Enumeration;
import java.util.Hashtable;

public class RDN implements ASN1Structure {
  /**
   * Maps ObjectID to AVA, so there is at most one AVA per attribute type.
   */
  protected Hashtable avas = new Hashtable();;
  
  public RDN() {
    super();
  }
  
  public RDN(ASN1 asn1) throws ASN1Exception {
    this();
    decode(asn1);
  }
  
  public RDN(ObjectID oid, Object value) {
    this();
    avas.put(oid, new AVA(oid, value));
  }
  
  public void addAVA(AVA ava) {
    avas.put(ava.getType(), ava);
  }
  
  public void addAVA(ObjectID oid, Object value) {
    avas.put(oid, new AVA(oid, value));
  }
  
  /**
   * Adds to any AVAs already present instead of clearing them; a type repeated in the input keeps
   * only its last AVA.
   */
  public void decode(ASN1 asn1) throws ASN1Exception {
    for (int i = 0; i < asn1.countComponents(); i++) {
      AVA ava = new AVA(asn1.getComponentAt(i));
      avas.put(ava.getType(), ava);
    }
  }
  
  public Enumeration elements() {
    return avas.elements();
  }
  
  public boolean equals(Object obj) {
    if (!(obj instanceof RDN)) return false;
    
    RDN rdn = (RDN)obj;
    // Equal sizes, plus every key here being found in the other table with an equal AVA, means
    // both hold the same types.
    if (avas.size() != rdn.avas.size()) return false;
  
    for (Enumeration e = avas.keys(); e.hasMoreElements();) {
      ObjectID oid = (ObjectID)e.nextElement();
      if (!rdn.avas.containsKey(oid)) return false;
      if (!avas.get(oid).equals(rdn.avas.get(oid))) return false;
    }
    
    return true;
  }
  
  /**
   * Returns whichever AVA the enumeration yields first; on an empty RDN nextElement throws
   * NoSuchElementException.
   */
  public AVA getAVA() {
    return (AVA)avas.elements().nextElement();
  }
  
  public AVA getAVA(ObjectID oid) {
    return (AVA)avas.get(oid);
  }
  
  public int hashCode() {
    return toString().hashCode();
  }
  
  public ASN1 toASN1() {
    SET rdn = new SET();
    
    for (Enumeration e = avas.elements(); e.hasMoreElements();) {
      rdn.addComponent(((AVA)e.nextElement()).toASN1());
    }
    
    return rdn;
  }

  public String toLowerCaseString(boolean detail) {
    StringBuffer sb = new StringBuffer();
    
    for (Enumeration e = avas.elements(); e.hasMoreElements();) {
      if(detail) {
        sb.append(((AVA)e.nextElement()).toLowerCaseString(detail) + "\n");
      }
      else {
        sb.append(((AVA)e.nextElement()).toLowerCaseString(detail));
      }
    }
    
    return sb.toString();
  }
  
  public String toString() {
    return toString(false);
  }
  
  public String toString(boolean detail) {
    StringBuffer sb = new StringBuffer();
    
    for (Enumeration e = avas.elements(); e.hasMoreElements();) {
      if(detail) {
        sb.append(((AVA)e.nextElement()).toString(detail) + "\n");
      }
      else {
        sb.append(((AVA)e.nextElement()).toString(detail));
      }
    }
    
    return sb.toString();
  }  
  
}
