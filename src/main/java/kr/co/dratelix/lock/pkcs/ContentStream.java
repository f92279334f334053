/*
 * Contract for PKCS #7 content: decode from a stream, encode to ASN.1, report its type OID,
 * describe itself.
 */
package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ObjectID;

public interface ContentStream {
    public void decode(InputStream is) throws IOException, PKCSException;

    public ASN1 toASN1() throws PKCSException;

    public ObjectID getType();

    public String toString(boolean more);
}
