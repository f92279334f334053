/*
 * Tests the jdf helpers. They cover KcpBase64 under each of its five alphabet indexes and SEED CBC
 * against fixed hex results. They also check KeyHandler, reading a stub certificate directory and
 * a JLOCK key store written to a temporary folder. The last test covers the typed getters of Bag
 * and Box and the random, byte and string utilities.
 */
package kr.co.dratelix.jdf;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import kr.co.dratelix.jdf.common.Bag;
import kr.co.dratelix.jdf.common.Box;
import kr.co.dratelix.jdf.crypto.CryptoHandler;
import kr.co.dratelix.jdf.crypto.KcpBase64;
import kr.co.dratelix.jdf.crypto.SEED;
import kr.co.dratelix.jdf.security.KeyHandleException;
import kr.co.dratelix.jdf.security.KeyHandler;
import kr.co.dratelix.jdf.utils.ByteUtil;
import kr.co.dratelix.jdf.utils.RandomUtil;
import kr.co.dratelix.jdf.utils.StringUtil;
import kr.co.dratelix.lock.pkcs.PKCS8PrivateKeyInfo;
import kr.co.dratelix.lock.provider.CipherTest;
import kr.co.dratelix.lock.provider.KCP;
import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.KeyStore;
import kr.co.dratelix.security.PrivateKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JdfTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void kcpBase64FiveAlphabets() {
        // A fixed seed makes the random inputs the same on every run.
        Random r = new Random(3);
        // Lengths 0 to 39 cover every remainder mod 3, and so every amount of '=' padding.
        for (int len = 0; len < 40; len++) {
            byte[] data = new byte[len];
            r.nextBytes(data);
            String[] enc = new String[5];
            for (int k = 0; k < 5; k++) {
                enc[k] = new String(KcpBase64.encode(data, k));
                // Every alphabet index yields only standard Base64 characters and trailing '=',
                // and decoding with the same index restores the input.
                assertTrue(enc[k].matches("[A-Za-z0-9+/]*=*"));
                assertArrayEquals(data, KcpBase64.decode(enc[k].getBytes(), k));
            }
            // An empty input encodes to the same empty string under any alphabet, so only
            // non-empty data is expected to differ between indexes 0 and 1.
            if (len > 0)
                assertFalse(enc[0].equals(enc[1]));
        }
        // Index 0 gives the standard Base64 result for "foobar".
        assertEquals("Zm9vYmFy", new String(KcpBase64.encode("foobar".getBytes(), 0)));
        try {
            // Only indexes 0 to 4 are valid, and index 5 must raise IllegalArgumentException.
            KcpBase64.decode("Zm9v".getBytes(), 5);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void seedCbc() {
        byte[] key = "1234567890123456".getBytes(), iv = "6543210987654321".getBytes();
        SEED seed = new SEED();
        // Even an empty input yields one 16-byte block, 32 hex characters, and five bytes also pad
        // to one block.
        assertEquals("e963ac46a98f7f2c4099ce431a1db571", StringUtil.toHexString(seed.encryptCBC(key, iv, new byte[0])));
        assertEquals("14fc21a2acf2da2580502937a992087d", StringUtil.toHexString(seed.encryptCBC(key, iv, "hello".getBytes())));
        byte[] enc = seed.encryptCBC(key, iv, "0123456789abcdef".getBytes());
        // A 16-byte input comes out as 32 bytes, so a full block of padding is added.
        assertEquals("9ce81b1804d220c0ec287491835117ff498269359e35b22ba0e7836b48386456", StringUtil.toHexString(enc));
        assertEquals("0123456789abcdef", new String(seed.decryptCBC(key, iv, enc)));
        try {
            // Decrypting with the wrong key must fail with IllegalStateException rather than
            // return bytes.
            seed.decryptCBC("6543210987654321".getBytes(), iv, enc);
            fail();
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void keyHandler() throws Exception {
        KCP.installProvider();
        KeyHandler handler = new KeyHandler();
        handler.setKeyStorePath(new File("stubs/home/key").getPath());
        java.security.cert.Certificate jdk = java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.FileInputStream("stubs/home/key/kcp.pem"));
        // The key the handler reads from the stub directory must match the JDK's own parse of
        // kcp.pem.
        assertArrayEquals(jdk.getPublicKey().getEncoded(), handler.getCertPublicKey().getEncoded());
        // These 32 bytes are the 16-byte key and the 16-byte IV used in seedCbc, joined together.
        byte[] kiv = "12345678901234566543210987654321".getBytes();
        byte[] enc = CryptoHandler.encPublicKeyRSA(kiv, handler.getCertPublicKey());
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypting with the JDK's RSA/PKCS1 cipher and the stub private key shows that
        // CryptoHandler's output interoperates.
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, kr.co.dratelix.stubs.PaymentServerStandIn.readKey("stubs/kcp.key"));
        assertArrayEquals(kiv, rsa.doFinal(enc));

        // a JLOCK key store with the user's key and certificate
        X509Certificate cert = new X509Certificate(kr.co.dratelix.lock.asn1.Asn1Test.res("usr.der"));
        PrivateKey priv = PKCS8PrivateKeyInfo.getPrivateKey(kr.co.dratelix.lock.asn1.Asn1Test.res("usr.key.der"));
        KeyStore ks = KeyStore.getInstance("JLOCK", "JLOCK");
        // Loading from null creates an empty store.
        ks.load(null, null);
        // The entry is protected by "certpw" and the store file by "storepw", and the handler
        // below needs both.
        ks.setKeyEntry("user", priv, "certpw".toCharArray(), new X509Certificate[] { cert });
        File store = tmp.newFile("store.jlk");
        FileOutputStream out = new FileOutputStream(store);
        ks.store(out, "storepw".toCharArray());
        out.close();

        KeyHandler kh = new KeyHandler();
        kh.setKeyStorePath(store.getPath());
        kh.setCertName("user");
        try {
            // With no store password set, even the public key cannot be read.
            kh.getPublicKey();
            fail();
        } catch (KeyHandleException e) {
            assertEquals("keystore passwd is null", e.getMessage());
        }
        kh.setKeyStorePasswd("storepw");
        try {
            // With only the store password set, reading the private key fails on the missing entry
            // password.
            kh.getPrivateKey();
            fail();
        } catch (KeyHandleException e) {
            assertEquals("cert passwd is null", e.getMessage());
        }
        kh.setCertPasswd("certpw");
        // With both passwords set, the handler returns the same certificate key and private key
        // that were stored.
        assertArrayEquals(cert.getPublicKey().getEncoded(), kh.getPublicKey().getEncoded());
        assertArrayEquals(priv.getEncoded(), kh.getPrivateKey().getEncoded());
    }

    @Test
    public void bagBoxAndUtils() {
        Bag bag = new Bag();
        bag.put("a", null);
        bag.put("n", "1,234.5");
        bag.put("i", "3.9");
        bag.put("b", "TRUE");
        bag.put("arr", new String[] { "x", null, "z" });
        // A null value reads back as an empty string.
        assertEquals("", bag.getString("a"));
        // getDouble accepts a grouping comma: "1,234.5" gives 1234.5.
        assertEquals(1234.5, bag.getDouble("n"), 0);
        // For "3.9", getInt truncates to 3 while getLong gives 0, and Box behaves the same below.
        assertEquals(3, bag.getInt("i"));
        assertEquals(0, bag.getLong("i"));
        assertTrue(bag.getBoolean("b"));
        // For an array value, getString returns its first element.
        assertEquals("x", bag.getString("arr"));
        assertEquals("", bag.getString("missing"));
        // A missing key gives null from get but "" from getString.
        assertNull(bag.get("missing"));
        Box box = new Box();
        box.put("k", null);
        box.put("f", "7.8");
        assertEquals("", box.getString("k"));
        assertEquals(7, box.getInt("f"));
        assertEquals(0, box.getLong("f"));

        assertTrue(RandomUtil.getFixValue(16).matches("[0-9]{16}"));
        // At length 25 the value keeps its length and starts with zeros, while at 16 it is all
        // digits.
        assertTrue(RandomUtil.getFixValue(25).matches("0+[0-9]*") && RandomUtil.getFixValue(25).length() == 25);
        for (int i = 0; i < 20; i++) {
            int n = RandomUtil.nextInt(5);
            assertTrue(n >= 0 && n < 5);
        }
        // The byte 0xff (-1) maps to 255.
        assertEquals(255, ByteUtil.unsignedByteToInt((byte) 0xff));
        assertArrayEquals(new byte[] { 1, 2, 3 }, ByteUtil.appendByteArray(new byte[] { 1, 2 }, new byte[] { 3 }));
        // The arguments are source, offset 1 and length 2, which pick { 2, 3 }.
        assertArrayEquals(new byte[] { 2, 3 }, ByteUtil.copyByteArray(new byte[] { 1, 2, 3, 4 }, 1, 2));
        assertEquals("0427", StringUtil.leftPad("427", 4, "0"));
        assertEquals("ab  ", StringUtil.rightPad("ab", 4, " "));
        // Whitespace only counts as meaningless, "" is not numeric, and Hangul letters with a
        // space count as alpha-space.
        assertTrue(StringUtil.isMeaningless("  ") && !StringUtil.isNumeric("") && StringUtil.isAlphaSpace("홍 길동"));
    }
}
