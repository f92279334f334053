/*
 * Keeps an ASN.1 GeneralString value as a Java String. decode turns the content bytes into text
 * with the platform default charset and encode writes them back with the same charset, so both
 * sides must share that default for a round trip.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

public class GeneralString extends ASN1 {
    private String generalString;

    protected GeneralString() {
        TYPE = ASN1Type.GeneralString;
    }

    public GeneralString(String value) {
        this();
        generalString = value;
    }

    protected void decode(InputStream is, int length) throws IOException {
        byte[] value = new byte[length];
        JlockUtil.fillArray(value, is);
        // The buffer is sized to the content length, so the String covers exactly this element's
        // content.
        generalString = new String(value);
    }

    protected void encode(OutputStream os) throws IOException {
        os.write(generalString.getBytes());
    }

    public Object getValue() {
        return generalString;
    }

    public void setValue(Object obj) {
        generalString = (String) obj;
    }

    public String toString() {
return super.toString() + "\"" + generalString + "\"";
    }
}
