/*
 * Compares JLOCK HMAC outputs with fixed hex answers for MD5, SHA-1, HAS-160 and MD2 digests. mac
 * builds a key spec named after the algorithm, runs one doFinal over the bytes of the text and
 * returns hex. fill builds a key of n copies of one byte.
 */
package kr.co.dratelix.lock.provider;

import static org.junit.Assert.*;

import java.util.Arrays;

import kr.co.dratelix.javax.crypto.Mac;
import kr.co.dratelix.javax.crypto.spec.SecretKeySpec;
import kr.co.dratelix.jdf.utils.StringUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class MacTest {

    @BeforeClass
    public static void install() {
        KCP.installProvider();
    }

    static String mac(String alg, byte[] key, String data) throws Exception {
        Mac m = Mac.getInstance(alg, "JLOCK");
        m.init(new SecretKeySpec(key, alg));
        // getBytes uses the default charset. All inputs are ASCII, so the bytes match under any
        // ASCII-compatible default.
        return StringUtil.toHexString(m.doFinal(data.getBytes()));
    }

    static byte[] fill(int n, int b) {
        byte[] k = new byte[n];
        // The cast keeps the low 8 bits, so 0xaa becomes the byte -86.
        Arrays.fill(k, (byte) b);
        return k;
    }

    @Test
    public void rfc2202() throws Exception {
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d", mac("HmacMD5", fill(16, 0x0b), "Hi There"));
        assertEquals("750c783e6ab0b503eaa86e310a5db738", mac("HmacMD5", "Jefe".getBytes(), "what do ya want for nothing?"));
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", mac("HmacSHA1", fill(20, 0x0b), "Hi There"));
        // The name "HmacSHA" must resolve to a MAC whose output is 20 bytes (40 hex digits) long.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", mac("HmacSHA", "Jefe".getBytes(), "what do ya want for nothing?"));
        // a key longer than the block is hashed first
        assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112",
                mac("HmacSHA1", fill(80, 0xaa), "Test Using Larger Than Block-Size Key - Hash Key First"));
        assertEquals("a74547c1ef0aa147c7428ab7e71664549be2a412", mac("HmacHAS160", "Jefe".getBytes(), "what do ya want for nothing?"));
        // MD2 has a 16-byte block
        assertEquals("292f9d34f9e311846de86c495d7adfa2", mac("HmacMD2", "Jefe".getBytes(), "what do ya want for nothing?"));
    }
}
