/*
 * Represents an element whose tag is not one of the known types, keeping primitive content as raw
 * bytes while the constructed case relies on the parent class.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class UNKNOWN extends Constructed {
  private byte[] unknownValue;
  
  public UNKNOWN() {
    TYPE = ASN1Type.Unknown;
  }

  public void decode(InputStream is, int length) throws IOException {
    // Stores the length content bytes as they are, without parsing.
    unknownValue = new byte[length];
    JlockUtil.fillArray(unknownValue, is);
    return;
  }

  public void encode(OutputStream os) {
    return;
  }
  
  public Object getValue() {
    // Primitive elements expose the raw bytes; constructed ones return whatever
    // Constructed.getValue gives.
    return (constructedFlag == false) ? (Object)unknownValue : super.getValue();
  }
  
  public void setValue(Object value) {
    unknownValue = (byte[])value;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    if (constructedFlag == true) {
      sb.append("[" + TYPE.TagNo + "] " + contentCount + " 개의 구성요소");
    }
    else {
      sb.append("[" + TYPE.TagNo + "]");
    }
    
    return sb.toString();
  }
}
