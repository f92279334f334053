/*
 * Represents a KCDSA private key as a PKCS#8 private key info. Its algorithm identifier carries
 * the domain parameters, and its key body is the secret value x encoded as an ASN.1 INTEGER. Keys
 * built from values call createSKInfo to fill in the inherited structure. decode goes the other
 * way, rebuilding x from the key bytes and p, q and g from the inherited algorithm identifier.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.pkcs.PKCS8PrivateKeyInfo;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;

public class KCDSAPrivateKey extends PKCS8PrivateKeyInfo implements Serializable {

	private static final long serialVersionUID = 5990015989022160596L;

	private BigInteger x_;

	private KCDSAParameters kcdsaParams;

	/**
	 * Holds the encoded x that encode returns. It is transient, so Java serialization writes x_
	 * and kcdsaParams but not this field.
	 */
	private transient ASN1Info asn1KCDSAPrivKey;

	public KCDSAPrivateKey(byte[] key) throws InvalidKeyException {
		super(key);
	}

	public KCDSAPrivateKey(InputStream is) throws InvalidKeyException,
			IOException {
		super(is);
	}

	public KCDSAPrivateKey(BigInteger x, BigInteger p, BigInteger q, BigInteger g) {
		x_ = x;
		kcdsaParams = new KCDSAParameters( p, q, g);

		createSKInfo();
	}

	public KCDSAPrivateKey(BigInteger x, KCDSAParameters params) {
		x_ = x;
		kcdsaParams = params;

		createSKInfo();
	}

	public KCDSAPrivateKey(ASN1 asn1) throws InvalidKeyException {
		super(asn1);
	}

	public KCDSAPrivateKey(KCDSAPrivateKeySpec keySpec) {
		this(keySpec.getX(), keySpec.getP(), keySpec.getQ(), keySpec.getG());
	}

	/**
	 * Clones the shared kcdsa identifier, so setting the parameters does not change
	 * AlgorithmID.kcdsa itself. createPrivateKeyInfo runs last, once the identifier and the
	 * encoded x are in place. ASN1 errors become the unchecked JlockErrorException because the
	 * constructors declare no checked exception.
	 */
	private void createSKInfo() {
		try {
			privateKeyAlgorithm = (AlgorithmID) AlgorithmID.kcdsa.clone();
			privateKeyAlgorithm.setParameter(kcdsaParams.toASN1());

			asn1KCDSAPrivKey = new ASN1Info(new INTEGER(x_));
		} catch (ASN1Exception e) {
			throw new JlockErrorException(e);
		}

		createPrivateKeyInfo();
	}

	/**
	 * Needs privateKeyAlgorithm to be set already, because it supplies p, q and g. Any failure,
	 * including a cast of a value that is not an INTEGER, becomes InvalidKeyException.
	 */
	protected void decode(byte[] key) throws InvalidKeyException {
		try {
			asn1KCDSAPrivKey = new ASN1Info(key);
			x_ = (BigInteger) asn1KCDSAPrivKey.toASN1().getValue();

			kcdsaParams = new KCDSAParameters(privateKeyAlgorithm.getParameter());
		} catch (Exception e) {
			throw new InvalidKeyException("KCDSA 비밀키가 아닙니다.");
		}
	}

	protected byte[] encode() {
		return asn1KCDSAPrivKey.toByteArray();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || !(obj instanceof KCDSAPrivateKey)) {
			return false;
		}

		KCDSAPrivateKey kcdsaPrivKey = (KCDSAPrivateKey) obj;

		if ( !x_.equals( kcdsaPrivKey.getX() )) {
			return false;
		}

		if ( !kcdsaParams.equals( kcdsaPrivKey.getParams() )) {
			return false;
		}

		return true;
	}

	public String getAlgorithm() {
		return "KCDSA";
	}

	public KCDSAParameters getParams() {
		return kcdsaParams;
	}

	public BigInteger getX() {
		return x_;
	}

	public int hashCode() {
		return (x_.hashCode() ^ kcdsaParams.hashCode());
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(super.toString() + "\n");
		sb.append("비밀값 [X]: " + x_.toString(16) + "\n");
		sb.append( kcdsaParams.toString() );

		return sb.toString();
	}

}
