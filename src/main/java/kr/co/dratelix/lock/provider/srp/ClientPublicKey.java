/*
 * Holds an SRP client public value A together with its DER form, an ASN.1 SEQUENCE containing one
 * INTEGER. One constructor parses encoded bytes into A, and the other builds the encoding from A.
 * Only A_ is serialized, so getEncoded rebuilds the transient encoding whenever it is null.
 */
package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.PublicKey;

public class ClientPublicKey implements PublicKey {

	private static final long serialVersionUID = -1549804904350374695L;

	private transient ASN1Info clientPubKey;

	private BigInteger A_;

	/**
	 * Any parse failure becomes an InvalidKeyException, including bad DER or a first component
	 * that is not a BigInteger.
	 */
	public ClientPublicKey (byte[] publicKey) throws InvalidKeyException {
		try {
			this.clientPubKey = new ASN1Info(publicKey);
			this.A_ = (BigInteger) clientPubKey.getComponentAt(0).getValue();
		} catch (Exception e) {
			throw new InvalidKeyException("비밀키 정보 파싱 오류: " + e.toString());
		}
	}

	/**
	 * Encoding errors are wrapped in the unchecked JlockErrorException, so this constructor
	 * declares no checked exception.
	 */
	public ClientPublicKey (BigInteger A) {
		this.A_ = A;
		try {
			SEQUENCE clientPubKeySeq = new SEQUENCE();
			clientPubKeySeq.addComponent(new INTEGER(this.A_));
			this.clientPubKey = new ASN1Info(clientPubKeySeq);
		} catch (ASN1Exception e) {
			throw new JlockErrorException(e);
		}
	}

	public BigInteger getA () {
		return A_;
	}

	public String getAlgorithm () {
		return "SRPClient";
	}

	public byte[] getEncoded () {
		if (clientPubKey == null) // transient: rebuilt after deserialization
			clientPubKey = new ClientPublicKey(A_).clientPubKey;
		return clientPubKey.toByteArray();
	}

	public String getFormat() {
		return "DER";
	}

	/**
	 * The hash depends only on A, so two keys with equal A hash alike whatever their encoding.
	 */
	public int hashCode() {
		return A_.hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("클라이언트 공개값 [A]" + A_.toString(16) + "\n");
		return sb.toString();
	}
}
