/*
 * Represents a KCDSA public key as an X.509 subject public key info. The algorithm identifier
 * carries p, q and g, and the key body is the public value y as an ASN.1 INTEGER. Constructors
 * that take values build the encoded form through createPKInfo. decode goes the other way, taking
 * y from the key bytes and the parameters from the inherited identifier. equals and hashCode
 * compare y together with the parameters.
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
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.lock.x509.X509PublicKeyInfo;
import kr.co.dratelix.security.InvalidKeyException;

public class KCDSAPublicKey extends X509PublicKeyInfo implements Serializable {

    private static final long serialVersionUID = 1806482490777520894L;

    private BigInteger y_;

    private KCDSAParameters kcdsaParams;

    /**
     * Holds the encoded y that encode returns. It is transient, so it is not part of the
     * serialized form.
     */
    private transient ASN1Info asn1KCDSAPubKey;

    public KCDSAPublicKey(byte[] key) throws InvalidKeyException {
        super(key);
    }

    public KCDSAPublicKey(InputStream is) throws InvalidKeyException,
            IOException {
        super(is);
    }

    public KCDSAPublicKey(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
        y_ = y;
        kcdsaParams = new KCDSAParameters(p, q, g);

        createPKInfo();
    }

    public KCDSAPublicKey(BigInteger y, KCDSAParameters params) {
        y_ = y;
        kcdsaParams = params;

        createPKInfo();
    }

    public KCDSAPublicKey(ASN1 asn1) throws InvalidKeyException {
        super(asn1);
    }

    public KCDSAPublicKey(KCDSAPublicKeySpec keySpec) {
        this(keySpec.getY(), keySpec.getP(), keySpec.getQ(), keySpec.getG());
    }

    /**
     * Works on a clone of AlgorithmID.kcdsa, so the shared identifier never holds this key's
     * parameters. createPublicKeyInfo is called only after both the identifier and the encoded y
     * exist. An ASN1Exception is turned into the unchecked JlockErrorException.
     */
    private void createPKInfo() {
        try {
            publicKeyAlgorithm = (AlgorithmID) AlgorithmID.kcdsa.clone();
            publicKeyAlgorithm.setParameter(kcdsaParams.toASN1());

            asn1KCDSAPubKey = new ASN1Info(new INTEGER(y_));
        } catch (ASN1Exception e) {
            throw new JlockErrorException(e);
        }

        createPublicKeyInfo();
    }

    /**
     * publicKeyAlgorithm must already hold the parameter SEQUENCE when this runs. A malformed
     * body, a value that is not an INTEGER, or bad parameters all end as InvalidKeyException.
     */
    protected void decode(byte[] key) throws InvalidKeyException {
        try {
            asn1KCDSAPubKey = new ASN1Info(key);
            y_ = (BigInteger) asn1KCDSAPubKey.toASN1().getValue();

            kcdsaParams = new KCDSAParameters(publicKeyAlgorithm.getParameter());
        } catch (Exception e) {
            throw new InvalidKeyException("KCDSA 공개키가 아닙니다.");
        }
    }

    protected byte[] encode() {
        return asn1KCDSAPubKey.toByteArray();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof KCDSAPublicKey)) {
            return false;
        }

        KCDSAPublicKey kcdsaPubKey = (KCDSAPublicKey) obj;

        if ( !y_.equals( kcdsaPubKey.getY() )) {
            return false;
        }

        if ( !kcdsaParams.equals( kcdsaPubKey.getParams() )) {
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

    public BigInteger getY() {
        return y_;
    }

    /**
     * Uses the same fields as equals, so equal keys hash alike.
     */
    public int hashCode() {
        return ( y_.hashCode() ^ kcdsaParams.hashCode() );
    }
}
