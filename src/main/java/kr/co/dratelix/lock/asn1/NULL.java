/*
 * Models the ASN.1 NULL element, which has no content: decode ignores the length, encode writes
 * nothing, getValue returns null and setValue ignores its argument.
 */
package kr.co.dratelix.lock.asn1;

import java.io.InputStream;
import java.io.OutputStream;

public class NULL extends ASN1 {
    public NULL() {
        TYPE = ASN1Type.Null;
    }

    protected void decode(InputStream is, int length) {
    }

    protected void encode(OutputStream os) {
    }

    public Object getValue() {
        return null;
    }

    public void setValue(Object value) {
    }

    public String toString() {
        return super.toString() + "null";
    }
}
