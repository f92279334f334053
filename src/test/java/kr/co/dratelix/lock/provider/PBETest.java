/*
 * Exercises password-based key derivation and PBE ciphers in JLOCK. derive passes password bytes,
 * salt, iteration count and length to a KeyGenerator and returns the key as hex, while crypt runs
 * a PBE cipher with the fixed SALT and 1000 iterations. The tests compare derived bytes with fixed
 * answers and check that the JDK decrypts JLOCK's triple-DES PBE output. They also check that a
 * salt drawn by the cipher travels in its encoded parameters, and that the PBE parameter DER
 * encodes and parses.
 */
package kr.co.dratelix.lock.provider;

import static org.junit.Assert.*;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.KeyGenerator;
import kr.co.dratelix.javax.crypto.spec.PBEParameterSpec;
import kr.co.dratelix.jdf.utils.StringUtil;
import kr.co.dratelix.lock.provider.key.PBEKey;
import kr.co.dratelix.lock.provider.key.PBEKeyBMP;
import kr.co.dratelix.lock.provider.pbe.PBEKeyParameterSpec;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.Key;

import org.junit.BeforeClass;
import org.junit.Test;

public class PBETest {

    /**
     * The 8-byte salt is shared by crypt and the DER test.
     */
    static final byte[] SALT = CipherTest.hex("0102030405060708");
    static final byte[] MSG = "The quick brown fox".getBytes();

    @BeforeClass
    public static void install() {
        KCP.installProvider();
    }

    static String derive(String alg, byte[] pw, byte[] salt, int iter, int len) throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance(alg, "JLOCK");
        // len is the number of output bytes, so 20 gives 40 hex digits.
        kg.init(new PBEKeyParameterSpec(pw, salt, iter, len));
        return StringUtil.toHexString(kg.generateKey().getEncoded());
    }

    @Test
    public void keyDerivation() throws Exception {
        // RFC 6070 (PBKDF2 with HMAC-SHA1)
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", derive("PKCS#5", "password".getBytes(), "salt".getBytes(), 1, 20));
        assertEquals("ea600e44311f192490414fa62d3027f05da0c066", derive("PKCS#5", "password".getBytes(), "salt".getBytes(), 2, 20));
        // PKCS#12 key and IV material
        byte[] smeg = PBEKeyBMP.getEncoded("smeg".toCharArray());
        byte[] salt = CipherTest.hex("0a58cf64530d823f");
        assertEquals("8aaae6297b6cb04642ab5b077851284eb7128f1a2a7fbca3", derive("PKCS#12", smeg, salt, 1, 24));
        // Same password, salt and count as the key above; the "PKCS#12-IV" name gives separate
        // 8-byte IV material.
        assertEquals("79993dfe048d3b76", derive("PKCS#12-IV", smeg, salt, 1, 8));
    }

    static byte[] crypt(String alg, int mode, Key key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(alg, "JLOCK");
        c.init(mode, key, new PBEParameterSpec(SALT, 1000));
        return c.doFinal(data);
    }

    @Test
    public void pbeCiphers() throws Exception {
        // bmp encodes the password as BMP and plain does not. The triple-DES cipher uses bmp so
        // that its output matches what the JDK's PBEWithSHA1AndDESede decrypts.
        Key bmp = new PBEKeyBMP("password"), plain = new PBEKey("password");
        byte[] enc = crypt("PBEWithSHAAnd3DES", 1, bmp, MSG);
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("PBEWithSHA1AndDESede");
        jdk.init(2, javax.crypto.SecretKeyFactory.getInstance("PBEWithSHA1AndDESede")
                .generateSecret(new javax.crypto.spec.PBEKeySpec("password".toCharArray())),
                new javax.crypto.spec.PBEParameterSpec(SALT, 1000));
        // The JDK cipher gets the same password, salt and count, so it must recover MSG from
        // JLOCK's ciphertext.
        assertArrayEquals(MSG, jdk.doFinal(enc));
        assertArrayEquals(MSG, crypt("PBEWithSHAAnd3DES", 2, bmp, enc));

        assertEquals("82b262f425840e64e5c1b1523f89a8d9edbaa29fafbb56ea523053121e5ce9b9",
                StringUtil.toHexString(crypt("PBEWithSHAAndSEED", 1, plain, MSG)));
        assertEquals("c9e8230e18d181551306a1cf1a9b163b19c31ae63fe1fa660052f339c4fe2769",
                StringUtil.toHexString(crypt("PBEWithSHA1AndSEEDX", 1, plain, MSG)));
        // Each SEED variant must decrypt its own output back to MSG.
        for (String alg : new String[] { "PBEWithSHAAndSEED", "PBEWithSHA1AndSEED", "PBEWithSHA1AndSEEDX" })
            assertArrayEquals(alg, MSG, crypt(alg, 2, plain, crypt(alg, 1, plain, MSG)));

        // without parameters the cipher draws a salt, and its parameters carry it to the other side
        Cipher c = Cipher.getInstance("PBEWithSHAAndSEED", "JLOCK");
        c.init(1, plain);
        byte[] enc2 = c.doFinal(MSG);
        AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", "JLOCK");
        // The encoding is parsed into a fresh parameters object, so the salt reaches the
        // decrypting side only through these bytes.
        params.init(c.getParameters().getEncoded());
        Cipher d = Cipher.getInstance("PBEWithSHAAndSEED", "JLOCK");
        d.init(2, plain, params.getParameterSpec(PBEParameterSpec.class));
        assertArrayEquals(MSG, d.doFinal(enc2));

        // a new init leaves the parameters handed out for the last message as they were
        for (String alg : new String[] { "PBEWithSHAAnd3DES", "PBEWithSHAAndSEED", "PBEWithSHA1AndSEEDX" }) {
            Key k = alg.endsWith("3DES") ? bmp : plain;
            c = Cipher.getInstance(alg, "JLOCK");
            c.init(1, k);
            // The parameters object and its encoding are captured before the cipher is initialised
            // again with other parameters.
            AlgorithmParameters held = c.getParameters();
            byte[] encoded = held.getEncoded();
            c.init(1, k, new PBEParameterSpec(SALT, 1000));
            // The earlier encoding must be unchanged after the new init.
            assertArrayEquals(alg, encoded, held.getEncoded());
        }
        // a password is encoded as BMP: "\uD55C" and "\\" share a low byte only
        assertFalse(java.util.Arrays.equals(crypt("PBEWithSHAAnd3DES", 1, new PBEKeyBMP("\uD55C"), MSG),
                crypt("PBEWithSHAAnd3DES", 1, new PBEKeyBMP("\\"), MSG)));
    }

    @Test
    public void pbeParametersDer() throws Exception {
        AlgorithmParameters p = AlgorithmParameters.getInstance("PBE", "JLOCK");
        p.init(new PBEParameterSpec(SALT, 2048));
        // This is the expected encoding for SALT with 2048 iterations; replace only removes the
        // space used to group the hex.
        assertEquals("300e04080102030405060708020208 00".replace(" ", ""), StringUtil.toHexString(p.getEncoded()));
        // This state is overwritten at once, so the parse on the next line must fully replace what
        // init set.
        p.init(new PBEParameterSpec(new byte[8], 1));
        p.init(CipherTest.hex("300e040801020304050607080202 0800".replace(" ", "")));
        PBEParameterSpec s = (PBEParameterSpec) p.getParameterSpec(PBEParameterSpec.class);
        assertArrayEquals(SALT, s.getSalt());
        // After the parse, the spec must hold SALT and 2048, not the zero salt and count 1 set
        // just before.
        assertEquals(2048, s.getIterationCount());
    }
}
