/*
 * Holds a T61String value as a Java String, turning content bytes into text on decode and text
 * back into bytes on encode.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class T61String extends ASN1 {
  private String t61String;

  protected T61String() {
    this.TYPE = ASN1Type.T61String;
  }

  public T61String(String value) {
    this();
    this.t61String = value;
  }

  protected void decode(InputStream is, int length) throws IOException {
    // Reads length bytes and decodes them with the platform default charset; encode uses the same
    // default, so round trips depend on that setting.
    byte[] str = new byte[length];
    JlockUtil.fillArray(str, is);
    this.t61String = new String(str);
  }

  protected void encode(OutputStream os) throws IOException {
    os.write(t61String.getBytes());
  }

  public Object getValue() {
    return t61String;
  }

  public void setValue(Object value) {
    this.t61String = (String)value;
  }

  public String toString() {
    return super.toString() + '"' + t61String + '"';
  }

}
