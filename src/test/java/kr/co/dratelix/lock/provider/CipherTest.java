/*
 * Checks the JLOCK symmetric ciphers against fixed known answers, against the JDK's own DES and
 * DESede, and against Bouncy Castle's SEED in CBC mode. It also covers output sizing,
 * initialisation from an AlgorithmParameters object, SSL3 padding and error cases. Most tests go
 * through crypt, which builds a key named after the transformation's first part, runs one doFinal
 * over hex input and returns hex output. Mode 1 encrypts and mode 2 decrypts, as the paired known
 * answers show.
 */
package kr.co.dratelix.lock.provider;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.dratelix.javax.crypto.BadPaddingException;
import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.spec.RC2ParameterSpec;
import kr.co.dratelix.jdf.utils.StringUtil;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.AlgorithmParametersSpi;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.BeforeClass;
import org.junit.Test;

public class CipherTest {

    @BeforeClass
    public static void install() {
        KCP.installProvider();
    }

    /**
     * Reads two hex digits per byte. An odd trailing digit is dropped because the length is halved
     * and rounded down, so "0a1" gives the single byte 0x0a. A non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * These return the provider's own spec classes, which are separate from the javax.crypto.spec
     * classes that are passed to the JDK cipher.
     */
    static kr.co.dratelix.javax.crypto.spec.SecretKeySpec key(byte[] k, String alg) {
        return new kr.co.dratelix.javax.crypto.spec.SecretKeySpec(k, alg);
    }

    static kr.co.dratelix.javax.crypto.spec.IvParameterSpec iv(byte[] iv) {
        return new kr.co.dratelix.javax.crypto.spec.IvParameterSpec(iv);
    }

    static String crypt(String transformation, int mode, byte[] k, AlgorithmParameterSpec p, String data)
            throws Exception {
        Cipher c = Cipher.getInstance(transformation, "JLOCK");
        // The key algorithm is the text before the first slash: "DES/ECB/NoPadding" gives "DES",
        // and "RC4" has no slash and is used whole.
        c.init(mode, key(k, transformation.split("/")[0]), p);
        return StringUtil.toHexString(c.doFinal(hex(data)));
    }

    @Test
    public void knownAnswers() throws Exception {
        // FIPS 81 DES, SP 800-67 style 3DES, RFC 4269 SEED, RFC 2268 RC2 (63 effective bits), RC4
        assertEquals("3fa40e8a984d4815", crypt("DES/ECB/NoPadding", 1, hex("0123456789abcdef"), null, "4e6f772069732074"));
        assertEquals("4e6f772069732074", crypt("DES/ECB/NoPadding", 2, hex("0123456789abcdef"), null, "3fa40e8a984d4815"));
        assertEquals("5ebac6e0054e166819aff1cc6d346cdb", crypt("SEED/ECB/NoPadding", 1, new byte[16], null, "000102030405060708090a0b0c0d0e0f"));
        // RC2ParameterSpec(63) limits RC2 to 63 effective key bits, with an all-zero 8-byte key.
        assertEquals("ebb773f993278eff", crypt("RC2/ECB/NoPadding", 1, new byte[8], new RC2ParameterSpec(63), "0000000000000000"));
        assertEquals("bbf316e8d940af0ad3", crypt("RC4", 1, "Key".getBytes(), null, StringUtil.toHexString("Plaintext".getBytes())));
    }

    @Test
    public void desAndDesedeEqualTheJdk() throws Exception {
        // A fixed seed makes the key, IV and data the same on every run, so a failure can be
        // repeated.
        Random r = new Random(1);
        byte[] k = new byte[24], ivb = new byte[8];
        r.nextBytes(k);
        r.nextBytes(ivb);
        String[] modes = { "ECB", "CBC", "CFB", "OFB", "PCBC" };
        for (String alg : new String[] { "DES", "DESede" }) {
            // DES takes the first 8 of the 24 random bytes; DESede takes all 24.
            byte[] kk = Arrays.copyOf(k, alg.equals("DES") ? 8 : 24);
            for (String mode : modes)
                for (String pad : new String[] { "PKCS5Padding", "NoPadding" }) {
                    String t = alg + "/" + mode + "/" + pad;
                    // len runs 0, 5, ..., 25. Under NoPadding, n is rounded down to whole 8-byte
                    // blocks, so 5 becomes 0 and 25 becomes 24.
                    for (int len = 0; len <= 25; len += 5) {
                        int n = pad.equals("NoPadding") ? len / 8 * 8 : len;
                        byte[] data = new byte[n];
                        r.nextBytes(data);
                        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance(t);
                        // ECB takes no IV; every other mode needs the same IV on both
                        // implementations.
                        if (mode.equals("ECB"))
                            jdk.init(1, new SecretKeySpec(kk, alg));
                        else
                            jdk.init(1, new SecretKeySpec(kk, alg), new IvParameterSpec(ivb));
                        Cipher c = Cipher.getInstance(t, "JLOCK");
                        c.init(1, key(kk, alg), mode.equals("ECB") ? null : iv(ivb));
                        // in two parts, through update and doFinal
                        byte[] a = c.update(data, 0, n / 2);
                        byte[] b = c.doFinal(data, n / 2, n - n / 2);
                        byte[] ours = new byte[a.length + b.length];
                        System.arraycopy(a, 0, ours, 0, a.length);
                        System.arraycopy(b, 0, ours, a.length, b.length);
                        assertEquals(t + " " + n, StringUtil.toHexString(jdk.doFinal(data)), StringUtil.toHexString(ours));

                        Cipher d = Cipher.getInstance(t, "JLOCK");
                        // A fresh cipher in mode 2 must restore the original data from the joined
                        // ciphertext.
                        d.init(2, key(kk, alg), mode.equals("ECB") ? null : iv(ivb));
                        assertArrayEquals(t, data, d.doFinal(ours));
                    }
                }
        }
    }

    @Test
    public void seedCbcEqualsBouncyCastle() throws Exception {
        byte[] k = hex("00112233445566778899aabbccddeeff"), ivb = hex("0f0e0d0c0b0a09080706050403020100");
        byte[] data = "SEED in CBC mode with PKCS#5 padding".getBytes();
        // Bouncy Castle's PaddedBufferedBlockCipher pads with PKCS7 by default, which matches
        // PKCS5Padding here.
        PaddedBufferedBlockCipher bc = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        bc.init(true, new ParametersWithIV(new KeyParameter(k), ivb));
        // The 36-byte message pads to 48 bytes. processBytes returns the count it wrote, and
        // doFinal writes the rest from that offset.
        byte[] expected = new byte[bc.getOutputSize(data.length)];
        int n = bc.processBytes(data, 0, data.length, expected, 0);
        bc.doFinal(expected, n);
        assertEquals(StringUtil.toHexString(expected),
                crypt("SEED/CBC/PKCS5Padding", 1, k, iv(ivb), StringUtil.toHexString(data)));
    }

    @Test
    public void outputSizeFitsDoFinal() throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding", "JLOCK");
        c.init(1, key(hex("0123456789abcdef"), "DES"), iv(new byte[8]));
        byte[] in = new byte[16];
        byte[] out = new byte[c.getOutputSize(16)];
        // With PKCS5 padding, 16 input bytes already fill two blocks, so a whole pad block is
        // added: 16 + 8 = 24.
        assertEquals(24, out.length);
        assertEquals(24, c.doFinal(in, 0, 16, out, 0));
    }

    @Test
    public void initWithAlgorithmParameters() throws Exception {
        final byte[] ivb = hex("1234567890abcdef");
        // The stub ignores both init calls, answers every getParameterSpec request with the fixed
        // IV and has no encoding. The cipher therefore has to obtain its IV through
        // getParameterSpec.
        AlgorithmParameters params = new AlgorithmParameters(new AlgorithmParametersSpi() {
            protected void engineInit(AlgorithmParameterSpec s) {
            }

            protected void engineInit(byte[] b) {
            }

            protected AlgorithmParameterSpec engineGetParameterSpec(Class c) {
                return iv(ivb);
            }

            protected byte[] engineGetEncoded() {
                return null;
            }
        }, null, "DES") {
        };
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding", "JLOCK");
        c.init(1, key(hex("0123456789abcdef"), "DES"), params);
        // The expected value comes from the same key and IV passed directly as a spec, over one
        // zero byte.
        assertEquals(crypt("DES/CBC/PKCS5Padding", 1, hex("0123456789abcdef"), iv(ivb), "00"),
                StringUtil.toHexString(c.doFinal(new byte[1])));
        assertArrayEquals(ivb, c.getIV());
    }

    @Test
    public void ssl3PaddingRoundTrip() throws Exception {
        // Checks zero-byte inputs of length 0 to 19. The hex length is (len / 8 + 1) * 16: len 7
        // gives 16 hex digits, and len 8 gives 32. Padding therefore always adds at least one
        // byte, and a whole block when len is a multiple of 8.
        for (int len = 0; len < 20; len++) {
            String data = StringUtil.toHexString(new byte[len]);
            String enc = crypt("DES/CBC/SSL3Padding", 1, hex("0123456789abcdef"), iv(new byte[8]), data);
            assertEquals((len / 8 + 1) * 16, enc.length());
            assertEquals(data, crypt("DES/CBC/SSL3Padding", 2, hex("0123456789abcdef"), iv(new byte[8]), enc));
        }
    }

    @Test
    public void errors() throws Exception {
        try {
            // decrypting with the wrong key leaves a bad pad
            crypt("DES/ECB/PKCS5Padding", 2, hex("fedcba9876543210"),
                    null, crypt("DES/ECB/PKCS5Padding", 1, hex("0123456789abcdef"), null, "00"));
            fail();
        } catch (BadPaddingException e) {
        }
        try {
            // A 15-byte key is one byte short of SEED's 16 and must be refused at init.
            crypt("SEED/ECB/NoPadding", 1, new byte[15], null, "00");
            fail();
        } catch (InvalidKeyException e) {
        }
        try {
            // An unknown algorithm and an unknown mode both fail at lookup with the same
            // exception.
            Cipher.getInstance("NOPE/CBC/PKCS5Padding", "JLOCK");
            fail();
        } catch (NoSuchAlgorithmException e) {
        }
        try {
            Cipher.getInstance("DES/XYZ/PKCS5Padding", "JLOCK");
            fail();
        } catch (NoSuchAlgorithmException e) {
        }
    }
}
