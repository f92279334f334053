/*
 * Contract for types that are filled from an ASN1 value and turned back into one.
 */
package kr.co.dratelix.lock.asn1;

public interface ASN1Structure {

    public abstract void decode(ASN1 asn1) throws ASN1Exception;

    public abstract ASN1 toASN1() throws ASN1Exception;

}
