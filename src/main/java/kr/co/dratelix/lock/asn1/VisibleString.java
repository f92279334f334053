/*
 * Holds a VisibleString value as a Java String, converting between it and the content bytes with
 * the platform default charset.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class VisibleString extends ASN1 {
  private String visibleString;

  protected VisibleString() {
    this.TYPE = ASN1Type.VisibleString;
  }

  public VisibleString(String value) {
    this();
    this.visibleString = value;
  }

  protected void decode(InputStream is, int length) throws IOException {
    // A length of zero gives an empty array and so an empty string.
    byte[] str = new byte[length];
    JlockUtil.fillArray(str, is);
    this.visibleString = new String(str);
  }

  protected void encode(OutputStream os) throws IOException {
    os.write(visibleString.getBytes());
  }
  
  public Object getValue() {
    return visibleString;
  }
  
  public void setValue(Object value) {
    this.visibleString = (String)value;
  }

  public String toString() {
    // Shows the value in double quotes after the base class text.
    return super.toString() + '"' + visibleString + '"';
  }

}
