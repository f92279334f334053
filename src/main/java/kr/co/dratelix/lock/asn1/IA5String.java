/*
 * Holds an ASN.1 IA5String as a Java String. Content bytes are converted with the platform default
 * charset on decode and written back with the same charset on encode, with no check that the
 * characters stay in the IA5 range.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class IA5String extends ASN1 {
    private String ia5String;

    protected IA5String() {
        TYPE = ASN1Type.IA5String;
    }

    public IA5String(String value) {
        this();
        ia5String = value;
    }

    protected void decode(InputStream is, int length) throws IOException {
        byte[] value = new byte[length];
        JlockUtil.fillArray(value, is);
        ia5String = new String(value);
    }

    protected void encode(OutputStream os) throws IOException {
        os.write(ia5String.getBytes());
    }

    public Object getValue() {
        return ia5String;
    }

    public void setValue(Object obj) {
        ia5String = (String) obj;
    }

    public String toString() {
        // The quotes make leading or trailing spaces visible in the printed value.
        return super.toString() + "\"" + ia5String + "\"";
    }
}
