/*
 * Wraps an ASN.1 INTEGER in a BigInteger so that values of any size fit; decoding and encoding
 * both use BigInteger's big-endian two's-complement byte form.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import kr.co.dratelix.lock.util.JlockUtil;

public class INTEGER extends ASN1 {
    private BigInteger integer;

    protected INTEGER() {
        TYPE = ASN1Type.Integer;
    }

    public INTEGER(int value) {
        this();
        // The int is widened to long because BigInteger.valueOf takes a long.
        integer = BigInteger.valueOf((long) value);
    }
    
    public INTEGER(BigInteger value) {
        this();
        integer = value;
    }
    
    protected void decode(InputStream is, int length) throws IOException {
        byte[] bytes = new byte[length];
        JlockUtil.fillArray(bytes, is);
        // Content bytes are read as signed, e.g. FF gives -1 and 00 FF gives 255; zero content
        // bytes make the BigInteger constructor throw NumberFormatException.
        integer = new BigInteger(bytes);
    }

    protected void encode(OutputStream os) throws IOException {
        // toByteArray returns the minimal signed form, so 255 encodes as 00 FF and 0 as a single
        // 00.
        byte[] bytes = integer.toByteArray();
        os.write(bytes);
    }

    public Object getValue() {
        return integer;
    }

    public void setValue(Object value) {
        integer = (BigInteger) value;
    }

    public String toString() {
        return super.toString() + integer;
    }
}
