/*
 * Holds a UTF8String value. Decode first checks whether the content contains a three-byte UTF-8
 * sequence before turning it into text. Encode always writes UTF-8.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class UTF8String extends ASN1 {
  private String utf8String;
  /**
   * Set by decode to whether a three-byte UTF-8 sequence was found.
   */
  private boolean isTriple = false;

  protected UTF8String() {
    this.TYPE = ASN1Type.UTF8String;
  }

  public UTF8String(String value) {
    this();
    this.utf8String = value;
  }

  protected void decode(InputStream is, int length) throws IOException {
    byte[] str = new byte[length];
    JlockUtil.fillArray(str, is);
    
    int i = 0;
    // an empty value has no bytes to inspect
    if (length > 0) {
      // Scans for the first lead byte 1110xxxx followed by two 10xxxxxx bytes and stops there; for
      // example E2 82 AC sets the flag at i=0, while 61 62 only advances one byte at a time and
      // leaves it false.
      do {
        if (((str[i] & 0xf0) == 0xe0) && 
            (i+1 < length && (str[i+1] & 0xC0) == 0x80) && 
            (i+2 < length && (str[i+2] & 0xC0) == 0x80)) {
            isTriple = true;
            i+=3;
        } 
        else {
          isTriple = false;
          i++;
        }
      } while (isTriple == false && i < length);
    }
    
    // Only a three-byte sequence selects UTF-8; content with only one- or two-byte sequences is
    // decoded with the platform default charset.
    if (isTriple) {
      utf8String = new String(str, "UTF8");
    }
    else {
      utf8String = new String(str);
    }
  }
  
  protected void encode(OutputStream os) throws IOException {
    os.write(utf8String.getBytes("UTF8"));
  }

  public Object getValue() {
    return utf8String;
  }

  public void setValue(Object value) {
    this.utf8String = (String)value;
  }

  public String toString() {
    return super.toString() + '"' + utf8String + '"';
  }

}
