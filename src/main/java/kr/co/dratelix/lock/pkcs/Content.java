/*
 * A content stream that can also be decoded from ASN.1.
 */
package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.lock.asn1.ASN1;

public interface Content extends ContentStream {
	public void decode(ASN1 asn1) throws PKCSException;
}
