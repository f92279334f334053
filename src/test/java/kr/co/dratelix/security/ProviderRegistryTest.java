/*
 * Checks this package's provider registry: installing JLOCK twice leaves one entry after SUN, a
 * provider inserted at position 1 wins unnamed lookups until it is removed, and each getInstance
 * reports an unknown algorithm or provider with its own exception. The registry is static and
 * shared, so each test leaves it as SUN JLOCK.
 */
package kr.co.dratelix.security;

import static org.junit.Assert.*;

import java.util.Arrays;

import kr.co.dratelix.lock.provider.KCP;

import org.junit.Test;

public class ProviderRegistryTest {

    /**
     * Maps MD5 to the SHA-1 class, so a 20-byte result shows which provider answered.
     */
    static class Extra extends Provider {
        Extra() {
            super("EXTRA", 1.0, "test provider");
            put("MessageDigest.MD5", "kr.co.dratelix.lock.provider.md.SHA1");
        }
    }

    static String names() {
        StringBuffer sb = new StringBuffer();
        Provider[] p = Security.getProviders();
        for (int i = 0; i < p.length; i++)
            sb.append(p[i].getName()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void installAddInsertRemove() throws Exception {
        KCP.installProvider();
        // The second call adds nothing; names() still shows one JLOCK.
        KCP.installProvider();
        assertEquals("SUN JLOCK", names());
        assertEquals("JLOCK, 0.9, 보안 제공자  버전 0.9", Security.getProvider("JLOCK").toString());
        // Adding a provider whose name is already registered returns -1.
        assertEquals(-1, Security.addProvider(new KCP()));

        // Position 1 is the front of the list; the call returns the position taken.
        assertEquals(1, Security.insertProviderAt(new Extra(), 1));
        try {
            assertEquals("EXTRA SUN JLOCK", names());
            // with no provider named, the first in the list wins: EXTRA's MD5 entry is a SHA-1
            assertEquals(20, MessageDigest.getInstance("MD5").digest(new byte[0]).length);
        } finally {
            // Removing in finally restores the list even when an assertion fails, so the other
            // test still sees SUN JLOCK.
            Security.removeProvider("EXTRA");
        }
        assertNull(Security.getProvider("EXTRA"));
        assertEquals("SUN JLOCK", names());
        // With EXTRA gone, MD5 resolves to a 16-byte digest again.
        assertEquals(16, MessageDigest.getInstance("MD5").digest(new byte[0]).length);
    }

    @Test
    public void unknownAlgorithmAndProvider() throws Exception {
        KCP.installProvider();
        try {
            MessageDigest.getInstance("NOPE", "JLOCK");
            fail();
        } catch (NoSuchAlgorithmException e) {
        }
        try {
            MessageDigest.getInstance("MD5", "NOPE");
            fail();
        } catch (NoSuchProviderException e) {
        }
        // SUN has no HAS160, so only the named provider or the search through the list finds it
        try {
            MessageDigest.getInstance("HAS160", "SUN");
            fail();
        } catch (NoSuchAlgorithmException e) {
        }
        assertNotNull(MessageDigest.getInstance("HAS160"));
        try {
            KeyPairGenerator.getInstance("NOPE", "JLOCK");
            fail();
        } catch (NoSuchAlgorithmException e) {
        }
        try {
            KeyFactory.getInstance("RSA", "NOPE");
            fail();
        } catch (NoSuchProviderException e) {
        }
        try {
            AlgorithmParameters.getInstance("NOPE", "JLOCK");
            fail();
        } catch (NoSuchAlgorithmException e) {
        }
        try {
            // KeyStore reports an unknown type as KeyStoreException, not NoSuchAlgorithmException.
            KeyStore.getInstance("NOPE", "JLOCK");
            fail();
        } catch (KeyStoreException e) {
        }
    }
}
