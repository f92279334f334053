/*
 * Builds a constructed ASN.1 SEQUENCE by converting each given structure with toASN1 and adding it
 * as a component in order. The static parse method reverses this by creating one instance of a
 * given class per component and decoding that component into it.
 */
package kr.co.dratelix.lock.asn1;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

import kr.co.dratelix.lock.util.JlockErrorException;

public class SEQUENCE extends Constructed {
  public SEQUENCE() {
    super();
    this.TYPE = ASN1Type.Sequence;
    this.constructedFlag = true;
  }
  
  public SEQUENCE(ASN1Structure[] value) throws ASN1Exception {
    this();
    
    if (value == null || value.length == 0) return;
    
    for (int i = 0; i < value.length; i++) {
      super.addComponent(value[i].toASN1());
    }
  }
  
  public SEQUENCE(Vector value) throws ASN1Exception {
    this();
    
    // The Vector is copied into an array first, so any element that is not an ASN1Structure fails
    // here with ClassCastException.
    ASN1Structure[] os = new ASN1Structure[value.size()];
    int i = 0;
    for (Enumeration e = value.elements(); e.hasMoreElements();i++) {
      os[i] = (ASN1Structure)e.nextElement();
    }
    
    if (os == null || os.length == 0) return;
    
    for (i = 0; i < os.length; i++) {
      super.addComponent(os[i].toASN1());
    }
  }
  
  public SEQUENCE(boolean value) {
    this();
    indefiniteFlag = value;
  }
  
  public static ASN1Structure[] parse(ASN1 seq, Class cls) throws ASN1Exception {
    int size = seq.countComponents();
    // cls must be an ASN1Structure type with an accessible no-argument constructor; the array has
    // cls as its element type, so callers can cast it to that concrete array type.
    ASN1Structure[] ret = (ASN1Structure[])Array.newInstance(cls, size);
    
    try {
      for (int i = 0; i < size; i++) {
        ret[i] = (ASN1Structure)cls.newInstance();
        ret[i].decode(seq.getComponentAt(i));
      }
    }
    catch (InstantiationException e) {
      throw new JlockErrorException(e);
    }
    catch (IllegalAccessException e) {
      throw new JlockErrorException(e);
    }
    
    return ret;
  }
  
  public String toString() {
    return super.toString() + contentCount + " 개의 구성요소";
  }
}
