/*
 * Holds a UniString value, decoding and encoding its content as two bytes per char with the high
 * byte first.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class UNIString extends ASN1 {
  private String uniString;

  protected UNIString() {
    this.TYPE = ASN1Type.UniString;
  }

  public UNIString(String value) {
    this();
    this.uniString = value;
  }

  protected void decode(InputStream is, int length) throws IOException {
    byte[] str = new byte[length];
    
    StringBuffer sb = new StringBuffer();
    JlockUtil.fillArray(str, is);
    // Stepping by two while i + 1 < length pairs the bytes up and drops a trailing odd byte; for
    // example 00 41 becomes 'A', and a three-byte input yields one char.
    for (int i = 0; i + 1 < length; i+=2) {
      char temp = (char)(((str[i] & 0xff) << 8) + (str[i+1] & 0xff));
      sb.append(temp);
    }
    
    this.uniString = sb.toString();
  }

  protected void encode(OutputStream os) throws IOException {
    char[] str = uniString.toCharArray();
    // Each char is split into its high byte then its low byte, so "A" encodes as 00 41, the
    // inverse of decode.
    byte[] byteStr = new byte[str.length*2];
    for (int i = 0; i < str.length; i++) {
      byteStr[i*2] = (byte)((str[i] >> 8) & 0xff);
      byteStr[i*2+1] = (byte)(str[i] & 0xff);
    }
    os.write(byteStr);
  }

  public Object getValue() {
    return uniString;
  }
  
  public void setValue(Object value) {
    this.uniString = (String)value;
  }

  public String toString() {
    return super.toString() + '"' + uniString + '"';
  }

}
