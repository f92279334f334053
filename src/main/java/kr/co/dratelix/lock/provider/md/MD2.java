/*
 * Exposes MD2 as a MessageDigest that yields 16-byte hashes. Each update, reset and finish call is
 * forwarded to one Bouncy Castle MD2Digest, which holds all of the hashing state.
 */
package kr.co.dratelix.lock.provider.md;

import java.io.Serializable;

import org.bouncycastle.crypto.digests.MD2Digest;

import kr.co.dratelix.security.MessageDigest;

/**
 * MD2 digest (RFC 1319); the digest itself is Bouncy Castle's MD2Digest.
 */
public class MD2 extends MessageDigest implements Serializable, Cloneable {

    private static final long serialVersionUID = -4540618934218224449L;

    private static final int HASH_LENGTH = 16;

    private transient MD2Digest md = new MD2Digest();

    public MD2() {
        super("MD2");
    }

    /**
     * The copy gets its own digest state.
     */
    public Object clone() {
        try {
            MD2 copy = (MD2) super.clone();
            // The MD2Digest copy constructor duplicates the running state. Without it the shallow
            // clone would share one digest with the original, and updating either would corrupt
            // both.
            copy.md = new MD2Digest(md);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Finishes the digest; the state is reset afterwards.
     */
    protected byte[] engineDigest() {
        byte[] out = new byte[HASH_LENGTH];
        // doFinal writes 16 bytes and resets the digest, so the next update starts a new hash.
        md.doFinal(out, 0);
        return out;
    }

    protected int engineGetDigestLength() {
        return HASH_LENGTH;
    }

    protected void engineReset() {
        md.reset();
    }

    protected void engineUpdate(byte[] bytes, int off, int len) {
        md.update(bytes, off, len);
    }

    protected void engineUpdate(byte b) {
        md.update(b);
    }
}
