package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.PublicKey;

/**
 * SRP server public key.
 */
public class ServerPublicKey implements PublicKey {
    private static final long serialVersionUID = 2377160804357181086L;

    /**
     * Not serialized; getEncoded rebuilds it after deserialization.
     */
    private transient ASN1Info serverPubKey;

    /** Server public value [B] */
    private BigInteger B_;
    /** Random parameter [u] */
    private BigInteger u_;

    /**
     * Parses a DER encoded server public key.
     * @param publicKey
     *          DER encoded sequence of B and u
     * @throws InvalidKeyException
     */
    public ServerPublicKey(byte[] publicKey) throws InvalidKeyException {
        try {
            serverPubKey = new ASN1Info(publicKey);

            // Components are read by position as B, then u. Any lookup or cast failure becomes
            // InvalidKeyException.
            B_ = (BigInteger) serverPubKey.getComponentAt(0).getValue();
            u_ = (BigInteger) serverPubKey.getComponentAt(1).getValue();
        } catch (Exception e) {
            // Every Exception is caught, so the cause survives only as text in the message.
            throw new InvalidKeyException("\uacf5\uac1c\ud0a4 \uc815\ubcf4 \ud30c\uc2f1 \uc624\ub958: " + e.toString());
        }
    }

    /**
     *
     * @param serverPublic
     *          server public value
     * @param randomParam
     *          random parameter
     */
    public ServerPublicKey(BigInteger serverPublic, BigInteger randomParam) {
        // There is no null check. hashCode and toString dereference both values.
        B_ = serverPublic;
        u_ = randomParam;

        try {
            // The order B, u must match the byte[] constructor so that getEncoded round-trips.
            SEQUENCE serverPubKeySeq = new SEQUENCE();
            serverPubKeySeq.addComponent( new INTEGER(B_) );
            serverPubKeySeq.addComponent( new INTEGER(u_) );

            serverPubKey = new ASN1Info(serverPubKeySeq);
        } catch (ASN1Exception e) {
            throw new JlockErrorException(e);
        }
    }

    /** {@inheritDoc} */
    public String getAlgorithm() {
        // The private key returns the same name.
        return "SRPServer";
    }

    /**
     * Returns the server public value [B].
     */
    public BigInteger getB() {
        return B_;
    }

    /** {@inheritDoc} */
    public byte[] getEncoded() {
        if (serverPubKey == null)
            serverPubKey = new ServerPublicKey(B_, u_).serverPubKey;
        return serverPubKey.toByteArray();
    }

    /** {@inheritDoc} */
    public String getFormat() {
        return "DER";
    }

    /**
     * Returns the random parameter [u].
     */
    public BigInteger getU() {
        return u_;
    }

    /** {@inheritDoc} */
    public int hashCode() {
        // equals is not overridden, so equal values give equal hashes but unequal keys.
        return B_.hashCode() ^ u_.hashCode();
    }

    /**
     * Returns the key values as a string.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\uc11c\ubc84 \uacf5\uac1c\uac12 [B]: " + B_.toString(16) + "\n");
        sb.append("\ub79c\ub364 \ub9e4\uac1c\ubcc0\uc218 [u]: " + u_.toString(16) + "\n");

        return sb.toString();
    }
}
