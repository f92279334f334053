package kr.co.dratelix.lock.x509;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.DistributionPoint;
import kr.co.dratelix.lock.asn1.GeneralName;
import kr.co.dratelix.lock.asn1.Name;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.provider.KCP;
import kr.co.dratelix.lock.provider.rsa.RSAPublicKey;
import kr.co.dratelix.lock.x509.exts.BasicConstraints;
import kr.co.dratelix.lock.x509.exts.CRLDistributionPoints;
import kr.co.dratelix.lock.x509.exts.ExtendedKeyUsage;
import kr.co.dratelix.lock.x509.exts.ReasonCode;
import kr.co.dratelix.lock.x509.exts.SubjectAltName;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.SignatureException;
import kr.co.dratelix.security.cert.CertificateExpiredException;
import kr.co.dratelix.security.cert.CertificateNotYetValidException;

import org.junit.BeforeClass;
import org.junit.Test;

public class X509Test {

    static byte[] res(String name) throws Exception {
        return kr.co.dratelix.lock.asn1.Asn1Test.res(name);
    }

    static java.security.cert.X509Certificate jdk(byte[] cert) throws Exception {
        return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert));
    }

    static X509Certificate ca, usr;

    @BeforeClass
    public static void load() throws Exception {
        KCP.installProvider();
        ca = new X509Certificate(new ByteArrayInputStream(res("ca.pem")));
        usr = new X509Certificate(res("usr.der"));
    }

    @Test
    public void parseMatchesJdk() throws Exception {
        java.security.cert.X509Certificate j = jdk(res("usr.der"));
        assertArrayEquals(j.getEncoded(), usr.getEncoded());
        assertEquals(j.getVersion(), usr.getVersion());
        assertEquals(j.getSerialNumber(), usr.getSerialNumber());
        assertEquals("1.2.840.113549.1.1.5", usr.getSigAlgOID());
        assertEquals("C=KR, L=Seoul, O=Test Org, OU=Dev, CN=Hong Gildong", usr.getIssuerDN().toString());
        assertEquals("cn=Hong Gildong,ou=Dev,o=Test Org,l=Seoul,c=KR", ((Name) usr.getIssuerDN()).toString(true));
        assertEquals("user", ((Name) usr.getSubjectDN()).getRDN(ObjectID.commonName));
        assertEquals(ca.getSubjectDN(), usr.getIssuerDN());
        assertEquals(j.getNotBefore(), usr.getNotBefore());
        assertEquals(j.getNotAfter(), usr.getNotAfter());
        assertArrayEquals(j.getPublicKey().getEncoded(), usr.getPublicKey().getEncoded());
        assertTrue(Arrays.equals(j.getKeyUsage(), Arrays.copyOf(usr.getKeyUsage(), j.getKeyUsage().length)));
        assertEquals(j.getBasicConstraints(), usr.getBasicConstraints());
        assertEquals(2, ca.getBasicConstraints());

        GeneralName[] san = ((SubjectAltName) usr.getExtension(SubjectAltName.oid)).getNames().getNames();
        assertEquals(2, san.length);
        assertEquals(GeneralName.dNSName, san[0].getType());
        assertEquals("www.example.com", san[0].getName());
        assertEquals("a@b.c", san[1].getName());
        // a distribution point without reasons keeps them unset
        DistributionPoint dp = (DistributionPoint) ((CRLDistributionPoints) usr.getExtension(CRLDistributionPoints.oid))
                .getDistributionPoints().nextElement();
        assertEquals(-1, dp.getReasons());

        ObjectID[] eku = ((ExtendedKeyUsage) usr.getExtension(ExtendedKeyUsage.oid)).getKeyPurposeIDs();
        assertEquals(j.getExtendedKeyUsage(), Arrays.asList(eku[0].getID(), eku[1].getID()));
        assertEquals("clientAuth | emailProtection", usr.getExtension(ExtendedKeyUsage.oid).toString());
    }

    @Test
    public void unknownCriticalExtension() throws Exception {
        X509BasicExtension ext = usr.getExtension(new ObjectID("1.2.3.4"));
        assertTrue(ext instanceof UnknownExtension);
        assertTrue(ext.isCritical());
        assertTrue(usr.hasUnsupportedCriticalExtension());
        assertFalse(ca.hasUnsupportedCriticalExtension());
        // an extension that could not be read keeps its criticality where isCritical reads it
        assertTrue(new kr.co.dratelix.lock.x509.exts.ErrorExtension(new ObjectID("2.5.29.15"), true, "bad").isCritical());
    }

    @Test
    public void verifyAndValidity() throws Exception {
        usr.verify(ca.getPublicKey());
        ca.verify(ca.getPublicKey());
        try {
            usr.verify(usr.getPublicKey());
            fail();
        } catch (SignatureException e) {
        }
        usr.checkValidity(new Date(usr.getNotBefore().getTime() + 1000));
        try {
            usr.checkValidity(new Date(usr.getNotAfter().getTime() + 1000));
            fail();
        } catch (CertificateExpiredException e) {
        }
        try {
            usr.checkValidity(new Date(usr.getNotBefore().getTime() - 1000));
            fail();
        } catch (CertificateNotYetValidException e) {
        }
    }

    @Test
    public void createAndSignCertificate() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JLOCK");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        Name dn = new Name();
        dn.addRDN(ObjectID.commonName, "Self");
        X509Certificate c = new X509Certificate();
        c.setSerialNumber(BigInteger.valueOf(7));
        c.setIssuerDN(dn);
        c.setSubjectDN(dn);
        c.setValidNotBefore(new Date(System.currentTimeMillis() - 60000));
        c.setValidNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        c.setPublicKey(kp.getPublic());
        c.addExtension(new BasicConstraints(true, 1));
        try {
            c.getTBSCertificate();   // built from the fields, and no signature algorithm is set yet
            fail();
        } catch (kr.co.dratelix.security.cert.CertificateEncodingException e) {
        }
        c.sign(AlgorithmID.sha1WithRSAEncryption, kp.getPrivate());

        java.security.cert.X509Certificate j = jdk(c.getEncoded());
        j.verify(j.getPublicKey());
        assertEquals("CN=Self", j.getSubjectX500Principal().getName());
        assertEquals(1, j.getBasicConstraints());
        c.verify(kp.getPublic());
    }

    @Test
    public void crlParseVerifyAndCreate() throws Exception {
        X509CRL crl = new X509CRL(res("crl.der"));
        crl.verify(ca.getPublicKey());
        assertEquals(2, crl.getVersion());
        assertEquals(ca.getSubjectDN(), crl.getIssuerDN());
        assertTrue(crl.isRevoked(BigInteger.valueOf(0x1000)));
        assertTrue(crl.isRevoked(usr));
        assertFalse(crl.isRevoked(BigInteger.valueOf(5)));
        assertEquals(new Date(jdkCrl(res("crl.der")).getThisUpdate().getTime()), crl.getThisUpdate());

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JLOCK");
        KeyPair kp = kpg.generateKeyPair();
        Name dn = new Name();
        dn.addRDN(ObjectID.commonName, "CRL Issuer");
        X509CRL mine = new X509CRL();
        mine.setIssuerDN(dn);
        mine.setThisUpdate(new Date());
        mine.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        RevokedCertificate rc = new RevokedCertificate(BigInteger.valueOf(42), new Date());
        rc.addExtension(new ReasonCode(ReasonCode.superseded));
        mine.addCertificate(rc);
        mine.setSignatureAlgorithm(AlgorithmID.sha1WithRSAEncryption);
        mine.sign(kp.getPrivate());

        java.security.cert.X509CRL j = jdkCrl(mine.getEncoded());
        j.verify(java.security.KeyFactory.getInstance("RSA").generatePublic(
                new java.security.spec.X509EncodedKeySpec(kp.getPublic().getEncoded())));
        assertEquals(java.security.cert.CRLReason.SUPERSEDED,
                j.getRevokedCertificate(BigInteger.valueOf(42)).getRevocationReason());
    }

    static java.security.cert.X509CRL jdkCrl(byte[] crl) throws Exception {
        return (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509")
                .generateCRL(new ByteArrayInputStream(crl));
    }

    @Test
    public void publicKeyInfoAndFingerprint() throws Exception {
        java.security.cert.X509Certificate j = jdk(res("usr.der"));
        kr.co.dratelix.security.PublicKey pk = X509PublicKeyInfo.getPublicKey(j.getPublicKey().getEncoded());
        assertTrue(pk instanceof RSAPublicKey);
        assertArrayEquals(j.getPublicKey().getEncoded(), pk.getEncoded());
        assertEquals(((java.security.interfaces.RSAPublicKey) j.getPublicKey()).getModulus(),
                ((RSAPublicKey) pk).getModulus());
        assertEquals("현재 공개키 정보는 RSA 공개키를 포함하고 있습니다.", pk.toString());
        assertArrayEquals(java.security.MessageDigest.getInstance("MD5").digest(j.getEncoded()), usr.getFingerprint());
    }

    @Test
    public void rsaCipherWithCertificateKey() throws Exception {
        Cipher c = Cipher.getInstance("RSA", "JLOCK");
        c.init(Cipher.ENCRYPT_MODE, usr.getPublicKey());
        byte[] enc = c.doFinal("session key".getBytes());

        java.security.PrivateKey priv = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(res("usr.key.der")));
        javax.crypto.Cipher d = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        d.init(javax.crypto.Cipher.DECRYPT_MODE, priv);
        assertEquals("session key", new String(d.doFinal(enc)));
    }
}
