package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.PrivateKey;

/**
 * SRP server private key.
 */
public class ServerPrivateKey implements PrivateKey {
    private static final long serialVersionUID = 3505459112379669896L;

    /**
     * Not serialized; getEncoded rebuilds it after deserialization.
     */
    private transient ASN1Info serverPrivKey;

    /** Password verifier [v] */
    private BigInteger v_;
    /** Server secret value [b] */
    private BigInteger b_;
    /** Shared random parameter [u] */
    private BigInteger u_;

    /**
     * Parses a DER encoded server private key.
     * @param privateKey
     *          DER encoded sequence of v, b and u
     */
    public ServerPrivateKey(byte[] privateKey) throws InvalidKeyException {
        try {
            serverPrivKey = new ASN1Info(privateKey);

            // Components are read by position as v, b, u. A short sequence or a non-INTEGER value
            // fails the lookup or cast and is reported as InvalidKeyException.
            v_ = (BigInteger) serverPrivKey.getComponentAt(0).getValue();
            b_ = (BigInteger) serverPrivKey.getComponentAt(1).getValue();
            u_ = (BigInteger) serverPrivKey.getComponentAt(2).getValue();
        } catch (Exception e) {
            // Every Exception is caught here, so only the cause's toString survives, inside the
            // message.
            throw new InvalidKeyException("\ube44\ubc00\ud0a4 \uc815\ubcf4 \ud30c\uc2f1 \uc624\ub958: " + e.toString());
        }
    }

    /**
     *
     * @param pwVerifier
     *          password verifier
     * @param serverPrivate
     *          server secret value
     * @param randomParam
     *          shared random parameter
     */
    public ServerPrivateKey(BigInteger pwVerifier, BigInteger serverPrivate, BigInteger randomParam) {
        // There is no null check. hashCode and toString dereference all three values.
        v_ = pwVerifier;
        b_ = serverPrivate;
        u_ = randomParam;

        try {
            // The order v, b, u must match what the byte[] constructor reads, so that getEncoded
            // round-trips.
            SEQUENCE serverPrivKeySeq = new SEQUENCE();
            serverPrivKeySeq.addComponent( new INTEGER(v_) );
            serverPrivKeySeq.addComponent( new INTEGER(b_) );
            serverPrivKeySeq.addComponent( new INTEGER(u_) );

            serverPrivKey = new ASN1Info(serverPrivKeySeq);
        } catch (ASN1Exception e) {
            // The checked ASN1Exception becomes unchecked, so this constructor declares nothing.
            throw new JlockErrorException(e);
        }
    }

    /** {@inheritDoc} */
    public String getAlgorithm() {
        // The public key returns the same name, so the algorithm alone does not tell public from
        // private.
        return "SRPServer";
    }

    /**
     * Returns the server secret value [b].
     */
    public BigInteger getB() {
        return b_;
    }

    /** {@inheritDoc} */
    public byte[] getEncoded() {
        // The encoding is built in the constructor, or here after deserialization. The fields are
        // never reassigned, so it stays in step with them.
        if (serverPrivKey == null)
            serverPrivKey = new ServerPrivateKey(v_, b_, u_).serverPrivKey;
        return serverPrivKey.toByteArray();
    }

    /** {@inheritDoc} */
    public String getFormat() {
        return "DER";
    }

    /**
     * Returns the shared random parameter [u].
     */
    public BigInteger getU() {
        return u_;
    }

    /**
     * Returns the password verifier [v].
     */
    public BigInteger getV() {
        return v_;
    }

    /** {@inheritDoc} */
    public int hashCode() {
        // equals is not overridden, so two keys with equal values hash alike but still compare
        // unequal.
        return v_.hashCode() ^ b_.hashCode() ^ u_.hashCode();
    }

    /**
     * Returns the key values as a string.
     */
    public String toString() {
        // The text includes the secret value b, in hex.
        StringBuffer sb = new StringBuffer();
        sb.append("\ud328\uc2a4\uc6cc\ub4dc \uac80\uc99d\uae30 [v]: " + v_.toString(16) + "\n");
        sb.append("\uc11c\ubc84 \ube44\ubc00\uac12 [b]" + b_.toString(16) + "\n");
        sb.append("\uacf5\uc720 \ub79c\ub364 \ub9e4\uac1c\ubcc0\uc218 [u]" + u_.toString(16) + "\n");

        return sb.toString();
    }
}
