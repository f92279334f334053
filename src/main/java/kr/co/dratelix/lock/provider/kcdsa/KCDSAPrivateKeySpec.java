/*
 * Plain holder for the secret x and the domain parameters p, q and g, which the
 * KCDSAPrivateKey(KCDSAPrivateKeySpec) constructor unpacks.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import java.math.BigInteger;

import kr.co.dratelix.security.spec.KeySpec;

public class KCDSAPrivateKeySpec implements KeySpec {

    private BigInteger x_, p_, q_, g_;

    /**
     * Stores the values as given, with no range or null check.
     */
    public KCDSAPrivateKeySpec(BigInteger x, BigInteger p, BigInteger q, BigInteger g) {
        x_ = x;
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

    public BigInteger getX() {
        return x_;
    }
}
