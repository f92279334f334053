package kr.co.dratelix.lock.provider;

import static org.junit.Assert.*;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.lock.provider.kcdsa.KCDSAPublicKey;
import kr.co.dratelix.lock.provider.rsa.RSAPrivateKey;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.Signature;

import org.junit.BeforeClass;
import org.junit.Test;

public class SignatureTest {

    static KeyPair rsa;
    static java.security.KeyPair jdk;

    @BeforeClass
    public static void keys() throws Exception {
        KCP.installProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JLOCK");
        kpg.initialize(1024);
        rsa = kpg.generateKeyPair();
        java.security.KeyFactory kf = java.security.KeyFactory.getInstance("RSA");
        jdk = new java.security.KeyPair(
                kf.generatePublic(new java.security.spec.X509EncodedKeySpec(rsa.getPublic().getEncoded())),
                kf.generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded())));
    }

    @Test
    public void rsaEncryptionBothWaysWithTheJdk() throws Exception {
        assertTrue(((RSAPrivateKey) rsa.getPrivate()).getModulus().bitLength() >= 1023);
        Cipher c = Cipher.getInstance("RSA", "JLOCK");
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        javax.crypto.Cipher j = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        j.init(javax.crypto.Cipher.DECRYPT_MODE, jdk.getPrivate());
        assertEquals("hello", new String(j.doFinal(c.doFinal("hello".getBytes()))));

        j.init(javax.crypto.Cipher.ENCRYPT_MODE, jdk.getPublic());
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        assertEquals("world", new String(c.doFinal(j.doFinal("world".getBytes()))));
    }

    @Test
    public void rsaSignaturesEqualTheJdk() throws Exception {
        byte[] msg = "abc".getBytes();
        for (String alg : new String[] { "MD2withRSA", "MD5withRSA", "SHA1withRSA" }) {
            Signature s = Signature.getInstance(alg, "JLOCK");
            s.initSign(rsa.getPrivate());
            s.update(msg);
            byte[] sig = s.sign();
            java.security.Signature j = java.security.Signature.getInstance(alg);
            j.initSign(jdk.getPrivate());
            j.update(msg);
            assertArrayEquals(alg, j.sign(), sig);
            assertTrue(verify(alg, msg, sig));
            assertFalse(alg, verify(alg, "abd".getBytes(), sig));
        }
        Signature s = Signature.getInstance("HAS160withRSA", "JLOCK");
        s.initSign(rsa.getPrivate());
        s.update(msg);
        byte[] sig = s.sign();
        // PKCS#1 v1.5 block with the HAS160 DigestInfo
        RSAPrivateKey priv = (RSAPrivateKey) rsa.getPrivate();
        String block = new BigInteger(1, sig).modPow(priv.getPublicExponent(), priv.getModulus()).toString(16);
        assertTrue(block, block.matches("1f+003024300c06082a831a8c9a44010205000414975e810488cf2a3d49838478124afce4b1c78804"));
        assertTrue(verify("HAS160withRSA", msg, sig));
        assertTrue(verify("1.2.840.113549.1.1.5", msg, sign("SHA1withRSA", msg)));
    }

    static byte[] sign(String alg, byte[] msg) throws Exception {
        Signature s = Signature.getInstance(alg, "JLOCK");
        s.initSign(rsa.getPrivate());
        s.update(msg);
        return s.sign();
    }

    static boolean verify(String alg, byte[] msg, byte[] sig) throws Exception {
        Signature v = Signature.getInstance(alg, "JLOCK");
        v.initVerify(rsa.getPublic());
        v.update(msg);
        return v.verify(sig);
    }

    @Test
    public void kcdsaSignTwiceOnOneObject() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", "JLOCK");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        KCDSAPublicKey pub = (KCDSAPublicKey) kp.getPublic();
        BigInteger p = pub.getParams().getP(), q = pub.getParams().getQ(), g = pub.getParams().getG();
        assertEquals(1024, p.bitLength());
        assertEquals(160, q.bitLength());
        assertEquals(BigInteger.ZERO, p.subtract(BigInteger.ONE).mod(q));
        assertEquals(BigInteger.ONE, g.modPow(q, p));
        for (String alg : new String[] { "KCDSAwithSHA1", "KCDSAwithHAS160" }) {
            Signature s = Signature.getInstance(alg, "JLOCK");
            Signature v = Signature.getInstance(alg, "JLOCK");
            s.initSign(kp.getPrivate());
            v.initVerify(kp.getPublic());
            for (int i = 0; i < 2; i++) {
                byte[] msg = ("message " + i).getBytes();
                s.update(msg);
                byte[] sig = s.sign();
                v.update(msg);
                assertTrue(alg, v.verify(sig));
                v.update("other".getBytes());
                assertFalse(alg, v.verify(sig));
            }
        }
    }
}
