/*
 * Checks that this package's SecureRandom repeats its output for an equal seed, differs without
 * one, and that getSeed returns fresh bytes of the asked length.
 */
package kr.co.dratelix.security;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SecureRandomTest {

    static byte[] out(SecureRandom r) {
        byte[] b = new byte[32];
        r.nextBytes(b);
        return b;
    }

    @Test
    public void seedsDecideTheOutput() {
        byte[] s1 = { 1, 2, 3, 4, 5, 6, 7, 8 };
        byte[] s2 = { 8, 7, 6, 5, 4, 3, 2, 1 };
        // Each generator gets its own copy of the seed array.
        assertArrayEquals(out(new SecureRandom((byte[]) s1.clone())), out(new SecureRandom((byte[]) s1.clone())));
        assertFalse(Arrays.equals(out(new SecureRandom(s1)), out(new SecureRandom(s2))));
        assertFalse(Arrays.equals(out(new SecureRandom()), out(new SecureRandom())));
    }

    @Test
    public void getSeed() {
        byte[] a = SecureRandom.getSeed(20);
        assertEquals(20, a.length);
        assertFalse(Arrays.equals(a, SecureRandom.getSeed(20)));
    }
}
