/*
 * Holds the KCDSA domain parameters p, q and g and converts them to and from an ASN.1 SEQUENCE of
 * three INTEGERs in the order p, q, g. The keys and the signature engine read the values through
 * the getters, and equals and hashCode compare two parameter sets by value.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;

public class KCDSAParameters {

	private BigInteger p_;

	private BigInteger q_;

	private BigInteger g_;

	public KCDSAParameters(BigInteger p, BigInteger q, BigInteger g) {
		p_ = p;
		q_ = q;
		g_ = g;
	}

	/**
	 * Reads the first three components as p, q and g, the same order toASN1 writes them, and
	 * ignores any components after the third. Any exception from the type check, including one
	 * caused by a null argument, is reported as an ASN1Exception.
	 */
	public KCDSAParameters(ASN1 asn1) throws ASN1Exception {
		try {
			if (!asn1.instanceOf(ASN1Type.Sequence)) {
				throw new ASN1Exception();
			}
		} catch (Exception e) {
			throw new ASN1Exception();
		}

		if (asn1.countComponents() < 3) {
			throw new ASN1Exception();
		}

		p_ = (BigInteger) asn1.getComponentAt(0).getValue();
		q_ = (BigInteger) asn1.getComponentAt(1).getValue();
		g_ = (BigInteger) asn1.getComponentAt(2).getValue();
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof KCDSAParameters)) {
			return false;
		}

		KCDSAParameters kcdsaParams = (KCDSAParameters) obj;

		if ( !p_.equals( kcdsaParams.getP() )) {
			return false;
		}

		if ( !q_.equals( kcdsaParams.getQ() )) {
			return false;
		}

		if ( !g_.equals( kcdsaParams.getG() )) {
			return false;
		}

		return true;
	}

	public BigInteger getG() {
		return g_;
	}

	public BigInteger getP() {
		return p_;
	}

	public BigInteger getQ() {
		return q_;
	}

	/**
	 * XORs the three hashes, so parameter sets that are equal under equals also hash alike.
	 */
	public int hashCode() {
		return ( p_.hashCode() ^ q_.hashCode() ^ g_.hashCode());
	}

	public ASN1 toASN1() {
		SEQUENCE kcdsaParams = new SEQUENCE();

		kcdsaParams.addComponent( new INTEGER( p_ ) );
		kcdsaParams.addComponent( new INTEGER( q_ ) );
		kcdsaParams.addComponent( new INTEGER( g_ ) );

		return kcdsaParams;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("소수(prime) [P]: " + p_.toString(16) + "\n");
		sb.append("부소수(sub-prime) [Q]: " + q_.toString(16) + "\n");
		sb.append("기저(base) [G]: " + g_.toString(16) + "\n");

		return sb.toString();
	}

}
