/*
 * Installs the KCP provider once and then runs two checks. The first checks that cipher streams
 * built without a cipher, or over a cipher that reports a block size of 0, return the bytes
 * unchanged through both output and input. The second checks that DES key material survives a
 * round trip through the JLOCK SecretKeyFactory, and that DESKeySpec.isWeak tells weak keys from a
 * key that is not weak.
 */
package kr.co.dratelix.javax.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import kr.co.dratelix.javax.crypto.spec.DESKeySpec;
import kr.co.dratelix.lock.provider.KCP;
import kr.co.dratelix.javax.crypto.spec.SecretKeySpec;
import kr.co.dratelix.security.Key;

import org.junit.BeforeClass;
import org.junit.Test;

public class CryptoEngineTest {

    @BeforeClass
    public static void install() {
        // Runs once before any test, so the provider is in place when the key factory below is
        // looked up by the name "JLOCK".
        KCP.installProvider();
    }

    @Test
    public void defaultCipherStreamsPassDataThrough() throws Exception {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        CipherOutputStream out = new CipherOutputStream(bout);
        // The two writes of 600 and 400 bytes cover the whole 1000-byte array, so the stream must
        // join its chunks in order.
        out.write(data, 0, 600);
        out.write(data, 600, 400);
        out.close();
        assertArrayEquals(data, bout.toByteArray());

        CipherInputStream in = new CipherInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        // A 97-byte buffer does not divide 1000: ten full reads leave 30 bytes, so the last read
        // before -1 is a partial one.
        byte[] buf = new byte[97];
        for (int n; (n = in.read(buf)) != -1;)
            back.write(buf, 0, n);
        assertArrayEquals(data, back.toByteArray());

        // a cipher whose block size is 0, as a stream cipher may report
        Cipher stream = new Cipher(new NullCipherSpi() {
            protected int engineGetBlockSize() {
                return 0;
            }
        }, null, null) {
        };
        // The cipher is initialized in encrypt mode before it is wrapped, and the assertion after
        // the loop expects the input bytes unchanged.
        stream.init(Cipher.ENCRYPT_MODE, (Key) null);
        in = new CipherInputStream(new ByteArrayInputStream(data), stream);
        back.reset();
        for (int n; (n = in.read(buf)) != -1;)
            back.write(buf, 0, n);
        assertArrayEquals(data, back.toByteArray());
    }

    @Test
    public void desKeySpecBackFromFactory() throws Exception {
        byte[] k = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef };
        SecretKeyFactory f = SecretKeyFactory.getInstance("DES", "JLOCK");
        SecretKey key = f.generateSecret(new DESKeySpec(k));
        assertEquals("RAW", key.getFormat());
        // The spec taken back from the generated key must hold the same eight bytes that went in.
        DESKeySpec spec = (DESKeySpec) f.getKeySpec(key, DESKeySpec.class);
        assertArrayEquals(k, spec.getKey());
        // the key's bytes cannot be changed through getEncoded
        SecretKeySpec sks = new SecretKeySpec(k, "DES");
        sks.getEncoded()[0] = 0;
        assertArrayEquals(k, sks.getEncoded());

        // the four weak keys, ignoring parity, and a key that is not weak
        String[] weak = { "0101010101010101", "fefefefefefefefe", "1f1f1f1f0e0e0e0e", "e0e0e0e0f1f1f1f1" };
        for (int i = 0; i < weak.length; i++)
            assertTrue(weak[i], DESKeySpec.isWeak(new java.math.BigInteger("1" + weak[i], 16).toByteArray(), 1));
        // This key is built from halves of weak keys, but it is none of the four.
        assertFalse(DESKeySpec.isWeak(new java.math.BigInteger("10101fefe0101fefe", 16).toByteArray(), 1));
    }
}
