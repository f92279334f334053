/*
 * Exercises key agreement in the JLOCK provider: two Diffie-Hellman parties, DH parameter
 * generation with its DER form, and an SRP exchange between a client key pair and a server key
 * pair. The class installs the provider once in install, so every later getInstance call that
 * names "JLOCK" can find it. The SRP test reuses one client KeyAgreement for several init and
 * doPhase rounds, and the serialized helper checks that keys keep their encoding after Java
 * serialization.
 */
package kr.co.dratelix.lock.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.KeyAgreement;
import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;
import kr.co.dratelix.lock.provider.srp.ClientAuth;
import kr.co.dratelix.lock.provider.srp.ClientParameterSpec;
import kr.co.dratelix.lock.provider.srp.ClientPublicKey;
import kr.co.dratelix.lock.provider.srp.SRPGenVerifier;
import kr.co.dratelix.lock.provider.srp.SRPParameterSpec;
import kr.co.dratelix.lock.provider.srp.ServerAuth;
import kr.co.dratelix.lock.provider.srp.ServerPublicKey;
import kr.co.dratelix.security.AlgorithmParameterGenerator;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.SecureRandom;

import org.junit.BeforeClass;
import org.junit.Test;

public class AgreementTest {

    @BeforeClass
    public static void install() {
        KCP.installProvider();
    }

    @Test
    public void diffieHellman() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "JLOCK");
        kpg.initialize(1024);
        KeyPair a = kpg.generateKeyPair(), b = kpg.generateKeyPair();
        // Each party has its own agreement object, initialised with its own private key and
        // finished with one last doPhase on the other party's public key.
        KeyAgreement ka = KeyAgreement.getInstance("DH", "JLOCK"), kb = KeyAgreement.getInstance("DH", "JLOCK");
        ka.init(a.getPrivate());
        ka.doPhase(b.getPublic(), true);
        kb.init(b.getPrivate());
        kb.doPhase(a.getPublic(), true);
        // Both sides compute the same value from their own private key and the peer's public key,
        // so the two byte arrays must match.
        byte[] s = ka.generateSecret();
        assertTrue(s.length <= 128);   // leading zero bytes are dropped
        assertArrayEquals(s, kb.generateSecret());
    }

    @Test
    public void dhParametersAreASafePrime() throws Exception {
        AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DH", "JLOCK");
        // The asserts below expect p to be 384 bits long, even though 256 is passed here.
        gen.init(256, new SecureRandom());
        AlgorithmParameters params = gen.generateParameters();
        DHParameterSpec spec = (DHParameterSpec) params.getParameterSpec(DHParameterSpec.class);
        BigInteger p = spec.getP();
        assertEquals(384, p.bitLength());
        assertTrue(p.isProbablePrime(50));
        assertTrue(p.shiftRight(1).isProbablePrime(50));
        assertEquals(BigInteger.valueOf(2), spec.getG());

        // DER round trip: SEQUENCE { p, g }
        AlgorithmParameters back = AlgorithmParameters.getInstance("DH", "JLOCK");
        // init with raw bytes parses the DER that getEncoded produced, so p must come back
        // unchanged.
        back.init(params.getEncoded());
        assertEquals(p, ((DHParameterSpec) back.getParameterSpec(DHParameterSpec.class)).getP());
    }

    /**
     * Writes o to an in-memory stream and reads a new object back from those bytes. o must be
     * Serializable, or writeObject throws NotSerializableException.
     */
    public static Object serialized(Object o) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        new ObjectOutputStream(bo).writeObject(o);
        return new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
    }

    @Test
    public void srp() throws Exception {
        ClientParameterSpec cps = new ClientParameterSpec("alice", "secret");
        // The server-side parameters are derived from the client's name and password, so both
        // sides start from the same salt and verifier.
        SRPParameterSpec sps = new SRPGenVerifier(cps).toSRPParams();

        KeyPairGenerator ckpg = KeyPairGenerator.getInstance("SRPClient", "JLOCK");
        ckpg.initialize(cps, null);
        KeyPair c = ckpg.generateKeyPair();
        KeyPairGenerator skpg = KeyPairGenerator.getInstance("SRPServer", "JLOCK");
        skpg.initialize(sps, null);
        KeyPair s = skpg.generateKeyPair();

        KeyAgreement kc = KeyAgreement.getInstance("SRP", "JLOCK"), ks = KeyAgreement.getInstance("SRP", "JLOCK");
        // SRP needs the spec as well as the private key at init; the client uses cps and the
        // server uses sps.
        kc.init(c.getPrivate(), cps);
        kc.doPhase(s.getPublic(), true);
        ks.init(s.getPrivate(), sps);
        ks.doPhase(c.getPublic(), true);
        byte[] secret = kc.generateSecret();
        assertArrayEquals(secret, ks.generateSecret());

        ClientPublicKey cpub = (ClientPublicKey) c.getPublic();
        ServerPublicKey spub = (ServerPublicKey) s.getPublic();
        // The client builds M1 from both public keys and its secret. The server then rebuilds it
        // from its own parameters and its own secret, so verify passes only when both secrets
        // agree.
        byte[] m1 = new ClientAuth(cps, cpub, spub, secret).generateVerifier();
        assertTrue(new ClientAuth(sps, cpub, spub, ks.generateSecret()).verify(m1));
        // M2 depends on M1, so the server's answer is tied to this particular client proof.
        byte[] m2 = new ServerAuth(cpub, m1, secret).generateVerifier();
        assertTrue(new ServerAuth(cpub, m1, secret).verify(m2));

        // the client refuses a server value B that is 0 mod n, and u = 0
        ServerPublicKey[] bad = { new ServerPublicKey(cps.getN(), spub.getU()), new ServerPublicKey(spub.getB(), BigInteger.ZERO) };
        // Each bad key must make doPhase throw InvalidKeyException; if it returns normally, fail()
        // ends the test.
        for (int i = 0; i < bad.length; i++) {
            try {
                kc.doPhase(bad[i], true);
                fail();
            } catch (InvalidKeyException e) {
            }
        }
        // the keys keep their encoding through serialization
        for (Key k : new Key[] { cpub, c.getPrivate(), spub, s.getPrivate() })
            assertArrayEquals(k.getEncoded(), ((Key) serialized(k)).getEncoded());

        // a wrong password gives another secret
        ClientParameterSpec wrong = new ClientParameterSpec("alice", "wrong", cps.getSalt());
        // Only the password changes: the salt and the server key pair stay the same, so the secret
        // differs only because of the password.
        ckpg.initialize(wrong, null);
        KeyPair w = ckpg.generateKeyPair();
        kc.init(w.getPrivate(), wrong);
        kc.doPhase(s.getPublic(), true);
        assertFalse(java.util.Arrays.equals(secret, kc.generateSecret()));
    }
}
