/*
 * Builds a constructed ASN.1 SET the same way SEQUENCE does, adding each converted structure as a
 * component in array or Vector order without sorting.
 */
package kr.co.dratelix.lock.asn1;

import java.util.Enumeration;
import java.util.Vector;

public class SET extends Constructed {
  public SET() {
    super();
    this.TYPE = ASN1Type.Set;
    this.constructedFlag = true;
  }
  
  public SET(ASN1Structure[] value) throws ASN1Exception {
    this();
    
    // A null array gives an empty SET; an empty array does too, since the loop never runs.
    if (value == null) return;
    
    for (int i = 0; i < value.length; i++) {
      super.addComponent(value[i].toASN1());
    }
  }
  
  public SET(Vector value) throws ASN1Exception {
    this();
    
    ASN1Structure[] os = new ASN1Structure[value.size()];
    int i = 0;
    for (Enumeration e = value.elements(); e.hasMoreElements();i++) {
      os[i] = (ASN1Structure)e.nextElement();
    }
    
    if (os == null) return;
    
    for (i = 0; i < os.length; i++) {
      super.addComponent(os[i].toASN1());
    }
  }
  
  public String toString() {
    return super.toString() + contentCount + " 개의 구성요소";
  }
}
