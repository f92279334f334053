package kr.co.dratelix.lock.pkcs;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.Name;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.provider.KCP;
import kr.co.dratelix.lock.x509.KeyAndCertificate;
import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.GeneralSecurityException;
import kr.co.dratelix.security.PrivateKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyInfoTest {

    static byte[] keyDer;
    static PrivateKey priv;
    static X509Certificate usr;

    @BeforeClass
    public static void load() throws Exception {
        KCP.installProvider();
        keyDer = PKCS7Test.res("usr.key.der");
        priv = PKCS8PrivateKeyInfo.getPrivateKey(keyDer);
        usr = new X509Certificate(PKCS7Test.res("usr.der"));
    }

    @Test
    public void pkcs8PlainAndEncrypted() throws Exception {
        assertArrayEquals(keyDer, priv.getEncoded());
        assertArrayEquals(keyDer, ((PrivateKey) kr.co.dratelix.lock.provider.AgreementTest.serialized(priv)).getEncoded());

        // openssl pkcs8 -topk8 -v1 PBE-SHA1-3DES
        PKCS8EncPrivateKeyInfo enc = new PKCS8EncPrivateKeyInfo(PKCS7Test.res("usr.p8e.der"));
        assertArrayEquals(keyDer, enc.decrypt("secret".toCharArray()).getEncoded());
        try {
            new PKCS8EncPrivateKeyInfo(PKCS7Test.res("usr.p8e.der")).decrypt("wrong".toCharArray());
            fail();
        } catch (GeneralSecurityException e) {
        }

        PKCS8EncPrivateKeyInfo mine = new PKCS8EncPrivateKeyInfo(priv);
        mine.encrypt("pw".toCharArray(), AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC, null);
        // openssl writes the inner PKCS#1 key, the last 610 bytes of the PKCS#8 encoding
        assertArrayEquals(java.util.Arrays.copyOfRange(keyDer, 26, keyDer.length),
                OpenSSL.run(mine.getEncoded(), "pkcs8", "-inform", "DER", "-outform", "DER", "-passin", "pass:pw"));
        // the SEED scheme round-trips through the library itself
        mine.encrypt("pw".toCharArray(), 1000, AlgorithmID.pbeWithSHAAndSEED_CBC, null);
        assertArrayEquals(keyDer, new PKCS8EncPrivateKeyInfo(mine.getEncoded()).decrypt("pw".toCharArray()).getEncoded());
    }

    @Test
    public void pkcs10() throws Exception {
        PKCS10CertRequest req = new PKCS10CertRequest(PKCS7Test.res("req.der"));
        assertTrue(req.verify());
        assertEquals("request", req.getSubject().getRDN(ObjectID.commonName));

        Name dn = new Name();
        dn.addRDN(ObjectID.commonName, "mine");
        PKCS10CertRequest mine = new PKCS10CertRequest(usr.getPublicKey(), dn);
        mine.sign(AlgorithmID.sha1WithRSAEncryption, priv);
        assertTrue(new PKCS10CertRequest(mine.toByteArray()).verify());
        OpenSSL.run(mine.toByteArray(), "req", "-verify", "-noout", "-inform", "DER");
    }

    @Test
    public void pkcs12Bags() throws Exception {
        PKCS12KeyBag keyBag = new PKCS12KeyBag(priv, "user", new byte[] { 1, 2 });
        PKCS12KeyBag keyBack = new PKCS12KeyBag();
        keyBack.decode(keyBag.toASN1());
        assertArrayEquals(keyDer, keyBack.getPrivateKey().getEncoded());

        PKCS8ShroudedKeyBag shrouded = new PKCS8ShroudedKeyBag(keyBag);
        shrouded.encrypt("pw".toCharArray(), 2048, AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC);
        ASN1 value = shrouded.toASN1();
        PKCS8ShroudedKeyBag shroudedBack = new PKCS8ShroudedKeyBag();
        shroudedBack.decode(value);
        assertNull(shroudedBack.getPrivateKey());
        shroudedBack.decrypt("pw".toCharArray());
        assertArrayEquals(keyDer, shroudedBack.getPrivateKey().getEncoded());
        assertEquals(ObjectID.pkcs12_pkcs8ShroudedKeyBag, shroudedBack.bagId);

        PKCS12CertBag certBag = new PKCS12CertBag(usr, "user", null);
        PKCS12CertBag certBack = new PKCS12CertBag();
        certBack.decode(certBag.toASN1());
        assertArrayEquals(usr.getEncoded(), certBack.getCertificate().getEncoded());
        assertTrue(certBag.toString().contains("user"));
    }

    @Test
    public void keyAndCertificateFromOneStream() throws Exception {
        byte[] cert = usr.getEncoded();
        byte[] both = new byte[keyDer.length + cert.length];
        System.arraycopy(keyDer, 0, both, 0, keyDer.length);
        System.arraycopy(cert, 0, both, keyDer.length, cert.length);
        KeyAndCertificate kc = new KeyAndCertificate(new ByteArrayInputStream(both));
        assertFalse(kc.isEncrypted());
        assertArrayEquals(keyDer, kc.getPrivateKey().getEncoded());
        assertEquals(1, kc.getCertChain().length);
        assertArrayEquals(cert, kc.getCertChain()[0].getEncoded());
    }
}
