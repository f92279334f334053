/*
 * Holds an ASN.1 PrintableString value as a Java String, converting its content octets to and from
 * text with the platform default charset.
 */
package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintableString extends ASN1 {
    String printableString;

    protected PrintableString() {
        TYPE = ASN1Type.PrintableString;
    }

    public PrintableString(String s) {
        this();
        printableString = s;
    }

    protected void decode(InputStream is, int length) throws IOException {
        // length is the caller's parsed content length. A negative value, or a stream that ends
        // before that many bytes, raises an IOException.
        byte[] b = readContent(is, length);
        printableString = new String(b);
    }

    /**
     * Same bounded read as in OctetString: requests of at most 8192 bytes until length bytes
     * arrive, so a large declared length allocates memory only as data is read.
     */
    private static byte[] readContent(InputStream is, int length)
            throws IOException {
        if (length < 0) {
            throw new IOException("DER 복호화 오류: 잘못된 길이입니다.");
        }
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException("DER 복호화 오류: 내용이 길이 필드보다 짧습니다.");
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    protected void encode(OutputStream os) throws IOException {
        // Writes only the content octets; printableString must be non-null.
        os.write(printableString.getBytes());
    }

    public Object getValue() {
        return printableString;
    }

    public void setValue(Object s) {
        printableString = (String) s;
    }

    public String toString() {
        return super.toString() + "\"" + printableString + "\"";
    }
}
