/*
 * Checks the JLOCK key generators and key factories. Secret-key generators must give RAW keys of
 * the expected byte length, both with an explicit bit size and with no init at all. For RSA, DH
 * and KCDSA, roundTrip rebuilds each public and private key from its algorithm spec and from its
 * X.509 or PKCS#8 encoding, and requires the same encoded bytes each time. A small fixed DH public
 * key must encode to a given DER string.
 */
package kr.co.dratelix.lock.provider;

import static org.junit.Assert.*;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.KeyGenerator;
import kr.co.dratelix.javax.crypto.spec.DHPrivateKeySpec;
import kr.co.dratelix.javax.crypto.spec.DHPublicKeySpec;
import kr.co.dratelix.lock.provider.kcdsa.KCDSAPrivateKeySpec;
import kr.co.dratelix.lock.provider.kcdsa.KCDSAPublicKeySpec;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.KeyFactory;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.KeySpec;
import kr.co.dratelix.security.spec.PKCS8EncodedKeySpec;
import kr.co.dratelix.security.spec.RSAPrivateCrtKeySpec;
import kr.co.dratelix.security.spec.RSAPublicKeySpec;
import kr.co.dratelix.security.spec.X509EncodedKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyTest {

    @BeforeClass
    public static void install() {
        KCP.installProvider();
    }

    @Test
    public void secretKeyGenerators() throws Exception {
        String[] algs = { "DES", "DESede", "SEED", "RC2", "RC4" };
        // These lengths line up with algs by index and are in bytes: DES 8, DESede 24, and 16 for
        // the rest.
        int[] lengths = { 8, 24, 16, 16, 16 };
        for (int i = 0; i < algs.length; i++) {
            KeyGenerator kg = KeyGenerator.getInstance(algs[i], "JLOCK");
            kg.init(new SecureRandom());
            Key k = kg.generateKey();
            assertEquals(algs[i], lengths[i], k.getEncoded().length);
            assertEquals("RAW", k.getFormat());
        }
        KeyGenerator rc2 = KeyGenerator.getInstance("RC2", "JLOCK");
        // The size passed to init is in bits, so 40 bits gives a 5-byte key.
        rc2.init(40, new SecureRandom());
        assertEquals(5, rc2.generateKey().getEncoded().length);
        // before any init the default size applies
        assertEquals(16, KeyGenerator.getInstance("RC4", "JLOCK").generateKey().getEncoded().length);
    }

    /** Each public and private key comes back from its spec and from its encoding. */
    static void roundTrip(String alg, KeyPair kp, Class pubSpec, Class privSpec) throws Exception {
        KeyFactory kf = KeyFactory.getInstance(alg, "JLOCK");
        byte[] pub = kp.getPublic().getEncoded(), priv = kp.getPrivate().getEncoded();
        // getKeySpec must return an instance of the requested class, and generatePublic on that
        // spec must reproduce the original encoding.
        KeySpec ps = kf.getKeySpec(kp.getPublic(), pubSpec);
        assertTrue(pubSpec.isInstance(ps));
        assertArrayEquals(alg, pub, kf.generatePublic(ps).getEncoded());
        // The X.509 encoding is also fed straight back in, which checks the factory's parser
        // against the key's own encoder.
        assertArrayEquals(alg, pub, kf.generatePublic(new X509EncodedKeySpec(pub)).getEncoded());
        KeySpec vs = kf.getKeySpec(kp.getPrivate(), privSpec);
        assertTrue(privSpec.isInstance(vs));
        assertArrayEquals(alg, priv, kf.generatePrivate(vs).getEncoded());
        assertArrayEquals(alg, priv, kf.generatePrivate(new PKCS8EncodedKeySpec(priv)).getEncoded());
        // Asking for PKCS8EncodedKeySpec must hand back exactly the bytes that getEncoded gave.
        assertArrayEquals(alg, priv, ((PKCS8EncodedKeySpec) kf.getKeySpec(kp.getPrivate(), PKCS8EncodedKeySpec.class)).getEncoded());
    }

    static KeyPair pair(String alg, int size) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, "JLOCK");
        // size is the key size in bits passed to initialize.
        kpg.initialize(size);
        return kpg.generateKeyPair();
    }

    @Test
    public void keyFactories() throws Exception {
        // The RSA private key must convert to the CRT spec and not just to modulus and exponent.
        roundTrip("RSA", pair("RSA", 512), RSAPublicKeySpec.class, RSAPrivateCrtKeySpec.class);
        roundTrip("DH", pair("DH", 512), DHPublicKeySpec.class, DHPrivateKeySpec.class);
        roundTrip("KCDSA", pair("KCDSA", 1024), KCDSAPublicKeySpec.class, KCDSAPrivateKeySpec.class);

        // p = 23, g = 5, y = 19: the public key DER
        KeyFactory kf = KeyFactory.getInstance("DH", "JLOCK");
        // DHPublicKeySpec takes y first, then p and g, so 19, 23 and 5 are y, p and g.
        assertEquals("301b301306092a864886f70d0103013006020117020105030400020113",
                kr.co.dratelix.jdf.utils.StringUtil.toHexString(kf.generatePublic(new DHPublicKeySpec(
                        BigInteger.valueOf(19), BigInteger.valueOf(23), BigInteger.valueOf(5))).getEncoded()));
    }
}
