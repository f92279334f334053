/*
 * Round-trips a JLOCK key store. A raw SEED secret key, a private key with a one-certificate
 * chain, and a certificate entry are set, written under one store password and loaded into a fresh
 * store. Each entry must then come back with identical encoded bytes. Loading the same bytes with
 * another store password must throw IOException.
 */
package kr.co.dratelix.lock.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kr.co.dratelix.lock.asn1.Asn1Test;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.KeyStore;
import kr.co.dratelix.security.PrivateKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyStoreTest {

    @BeforeClass
    public static void install() {
        KCP.installProvider();
    }

    @Test
    public void storeAndLoad() throws Exception {
        X509Certificate cert = new X509Certificate(Asn1Test.res("usr.der"));
        PrivateKey priv = kr.co.dratelix.lock.pkcs.PKCS8PrivateKeyInfo.getPrivateKey(Asn1Test.res("usr.key.der"));
        byte[] secret = CipherTest.hex("00112233445566778899aabbccddeeff");

        KeyStore ks = KeyStore.getInstance("JLOCK", "JLOCK");
        // Loading from a null stream starts an empty store, which has to happen before any entry
        // is set.
        ks.load(null, null);
        ks.setKeyEntry("secret", new RawSecretKey((byte[]) secret.clone(), "SEED"), "keypw".toCharArray(), null);
        // Unlike the secret key entry, which has a null chain, this private key entry stores its
        // chain of one certificate.
        ks.setKeyEntry("user", priv, "keypw".toCharArray(), new X509Certificate[] { cert });
        ks.setCertificateEntry("ca", new X509Certificate(Asn1Test.res("usr.der")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "storepw".toCharArray());

        KeyStore back = KeyStore.getInstance("JLOCK", "JLOCK");
        back.load(new ByteArrayInputStream(out.toByteArray()), "storepw".toCharArray());
        // The three aliases set above are "secret", "user" and "ca".
        assertEquals(3, back.size());
        assertTrue(back.isKeyEntry("secret"));
        assertTrue(back.isCertificateEntry("ca"));
        assertArrayEquals(secret, back.getKey("secret", "keypw".toCharArray()).getEncoded());
        assertArrayEquals(priv.getEncoded(), back.getKey("user", "keypw".toCharArray()).getEncoded());
        assertArrayEquals(cert.getEncoded(), back.getCertificateChain("user")[0].getEncoded());
        assertArrayEquals(cert.getEncoded(), back.getCertificate("ca").getEncoded());

        try {
            // A wrong store password must fail the whole load with IOException.
            KeyStore.getInstance("JLOCK", "JLOCK").load(new ByteArrayInputStream(out.toByteArray()), "wrong".toCharArray());
            fail();
        } catch (IOException e) {
        }
    }
}
