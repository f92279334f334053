/*
 * Holds a UTCTime value as the text of its content bytes, with no parsing or checking of the time
 * format.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class UTCTime extends ASN1 {
  String utcTime;
  
  protected UTCTime() {
    TYPE = ASN1Type.UTCTime; 
  }
  
  public UTCTime(String value) {
    this();
    utcTime = value;
  }
  
  protected void decode(InputStream is, int length) throws IOException {
    // Bytes are read here, and written by encode, with the platform default charset, so the string
    // keeps exactly what those bytes decode to.
    byte[] str = new byte[length];
    JlockUtil.fillArray(str, is);
    this.utcTime = new String(str);
  }

  protected void encode(OutputStream os) throws IOException {
    os.write(utcTime.getBytes());
  }

  public Object getValue() {
    return utcTime;
  }

  public void setValue(Object value) {
    utcTime = (String)value;
  }

  public String toString() {
    // Unlike the string types, the value is appended without quotes.
    return super.toString() + utcTime;
  }
}
