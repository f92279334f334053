/*
 * Plain holder for the public value y and the domain parameters p, q and g, which the
 * KCDSAPublicKey(KCDSAPublicKeySpec) constructor unpacks.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import java.math.BigInteger;

import kr.co.dratelix.security.spec.KeySpec;

public class KCDSAPublicKeySpec implements KeySpec {

    private BigInteger y_, p_, q_, g_;

    /**
     * Stores the four values as given, without checks.
     */
    public KCDSAPublicKeySpec(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
        y_ = y;
        p_ = p;
        q_ = q;
        g_ = g;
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

    public BigInteger getY() {
        return y_;
    }
}
