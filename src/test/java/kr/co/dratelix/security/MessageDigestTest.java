/*
 * Checks the JLOCK provider's digests of "abc" against fixed hex values, looking each algorithm up
 * by name, alias and object identifier, and checks that DigestInputStream feeds the digest only
 * the bytes it returns.
 */
package kr.co.dratelix.security;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import kr.co.dratelix.jdf.utils.StringUtil;
import kr.co.dratelix.lock.provider.KCP;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageDigestTest {

    static final byte[] ABC = "abc".getBytes();
    static final String MD5 = "900150983cd24fb0d6963f7d28e17f72";
    static final String SHA1 = "a9993e364706816aba3e25717850c26c9cd0d89d";
    static final String HAS160 = "975e810488cf2a3d49838478124afce4b1c78804";

    @BeforeClass
    public static void install() {
        // Registers the JLOCK provider that the lookups below name.
        KCP.installProvider();
    }

    static String hex(String alg, String provider) throws Exception {
        return StringUtil.toHexString(MessageDigest.getInstance(alg, provider).digest(ABC));
    }

    @Test
    public void digestsByNameAndAlias() throws Exception {
        assertEquals(MD5, hex("MD5", "JLOCK"));
        // SUN gives the same MD5 and SHA-1 values, so both providers agree.
        assertEquals(MD5, hex("MD5", "SUN"));
        assertEquals(SHA1, hex("SHA", "JLOCK"));
        assertEquals(SHA1, hex("SHA-1", "JLOCK"));
        assertEquals(SHA1, hex("SHA1", "JLOCK"));
        assertEquals(SHA1, hex("SHA-1", "SUN"));
        assertEquals(HAS160, hex("HAS160", "JLOCK"));
        // Object identifiers resolve too: 1.2.840.113549.2.5 is MD5 and 1.3.14.3.2.26 is SHA-1.
        assertEquals(MD5, hex("1.2.840.113549.2.5", "JLOCK"));
        assertEquals(SHA1, hex("1.3.14.3.2.26", "JLOCK"));
        assertEquals(HAS160, hex("1.2.410.200004.1.2", "JLOCK"));
        // The provider's HAS160 matches the HAS160 class used directly.
        assertEquals(HAS160, StringUtil.toHexString(new kr.co.dratelix.jdf.crypto.HAS160().digest(ABC)));
    }

    @Test
    public void digestInputStreamDigestsWhatIsRead() throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5", "JLOCK");
        DigestInputStream in = new DigestInputStream(new ByteArrayInputStream("xabcx".getBytes()), md);
        // The skipped leading x and the unread trailing x are not digested, so the result equals
        // MD5 of abc.
        in.skip(1);
        assertEquals('a', in.read());
        byte[] b = new byte[2];
        assertEquals(2, in.read(b, 0, 2));
        assertEquals(MD5, StringUtil.toHexString(md.digest()));
    }
}
