/*
 * Tests the ASN.1 layer on fixture files from the classpath. The checks cover DER decode and
 * re-encode, PEM input, BER with indefinite lengths, short reads and object identifier encoding
 * and names. They also cover rejection of truncated input and DERInputStream walking a CMS
 * EncryptedData in place. res also serves JdfTest.
 */
package kr.co.dratelix.lock.asn1;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import kr.co.dratelix.jdf.utils.StringUtil;
import kr.co.dratelix.lock.pkcs.EncryptedContentInfoStream;
import kr.co.dratelix.lock.pkcs.EncryptedDataStream;

import org.junit.Test;

public class Asn1Test {

    public static byte[] res(String name) throws Exception {
        // Fixtures come from "/fixtures/" at the classpath root. getResourceAsStream returns null
        // when a fixture is absent, so the loop then throws NullPointerException.
        InputStream in = Asn1Test.class.getResourceAsStream("/fixtures/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;)
            out.write(b, 0, n);
        return out.toByteArray();
    }

    /** Hands out at most three bytes a read and reports nothing available, as network streams may. */
    static InputStream trickle(byte[] b) {
        return new java.io.FilterInputStream(new ByteArrayInputStream(b)) {
            public int read(byte[] buf, int off, int len) throws java.io.IOException {
                // Only bulk reads are capped at three bytes; single-byte reads pass straight
                // through.
                return super.read(buf, off, Math.min(len, 3));
            }

            public int available() {
                // Reporting 0 means a reader cannot size its work from available() and must loop
                // until it has every byte.
                return 0;
            }
        };
    }

    @Test
    public void decodeAndReencode() throws Exception {
        byte[] der = res("usr.der");
        // Decoding and re-encoding must give the fixture back byte for byte.
        assertArrayEquals(der, DERCoder.encode(new ASN1Info(der).toASN1()));

        // PEM: the same certificate bytes come out as DER
        java.security.cert.Certificate jdk = java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(res("ca.pem")));
        ASN1Info pem = new ASN1Info(new ByteArrayInputStream(res("ca.pem")));
        // Given PEM text, ASN1Info yields the same DER bytes the JDK extracts.
        assertArrayEquals(jdk.getEncoded(), pem.toByteArray());

        // BER with indefinite lengths at every level
        byte[] ber = res("enc.ber");
        ASN1 asn1 = DERCoder.decode(ber);
        assertTrue(asn1.isIndefinite());
        // Re-encoding keeps the indefinite forms, so the output equals the BER input exactly.
        assertArrayEquals(ber, DERCoder.encode(asn1));

        // short reads: the header peek and the octet string copy take them all
        assertArrayEquals(der, new ASN1Info(trickle(der)).toByteArray());
        assertArrayEquals(der, new OctetString(trickle(der)).toByteArray());
        assertArrayEquals(new byte[0], new OctetString(new ByteArrayInputStream(new byte[0])).toByteArray());

        // an IP address keeps its octets; an empty value of an unlisted attribute encodes
        byte[] ip = { (byte) 0x87, 4, (byte) 192, (byte) 168, 0, (byte) 200 };
        assertArrayEquals(ip, DERCoder.encode(new GeneralName(DERCoder.decode(ip)).toASN1()));
        // 30 06 is a SEQUENCE. It holds OID 1.2.3 as 06 02 2a 03, where 2a is 1*40+2, and an empty
        // PrintableString, 13 00.
        assertEquals("300606022a031300",
                StringUtil.toHexString(DERCoder.encode(new AVA(new ObjectID("1.2.3"), "").toASN1())));
    }

    @Test
    public void objectIdentifiers() throws Exception {
        // For 2.999.1 the first subidentifier is 2*40+999 = 1079 = 8*128+55, which encodes as 88
        // 37, then 01. 410 = 3*128+26 gives 83 1a.
        String[][] cases = { { "1.2.840.113549.1.1.5", "06092a864886f70d010105" },
                { "2.999.1", "0603883701" }, { "1.2.410.200004.10.1.1", "06092a831a8c9a440a0101" } };
        for (int i = 0; i < cases.length; i++) {
            byte[] der = DERCoder.encode(new ObjectID(cases[i][0]));
            assertEquals(cases[i][1], StringUtil.toHexString(der));
            ObjectID back = (ObjectID) DERCoder.decode(der);
            assertEquals(cases[i][0], back.getID());
        }
        ObjectID cn = (ObjectID) DERCoder.decode(new byte[] { 6, 3, 0x55, 4, 3 });
        assertEquals(ObjectID.commonName, cn);
        assertEquals(ObjectID.commonName.hashCode(), cn.hashCode());
        assertEquals("CN", cn.getShortName());
        assertEquals("SHA", AlgorithmID.sha.getAlgorithm().getName());
        AlgorithmID decoded = new AlgorithmID(DERCoder.decode(DERCoder.encode(AlgorithmID.sha1WithRSAEncryption.toASN1())));
        assertEquals(AlgorithmID.sha1WithRSAEncryption, decoded);
        assertEquals(AlgorithmID.sha1WithRSAEncryption.hashCode(), decoded.hashCode());
        // An unlisted OID's name falls back to its dotted form.
        assertEquals("1.2.3.99", new ObjectID("1.2.3.99").getName());
    }

    @Test
    public void truncatedInputFailsInsteadOfHanging() throws Exception {
        byte[] der = res("usr.der");
        byte[] cut = new byte[der.length - 10];
        System.arraycopy(der, 0, cut, 0, cut.length);
        // The bad inputs are an empty input, a certificate cut by 10 bytes, and an indefinite
        // SEQUENCE holding INTEGER 5 with no end-of-contents. Each must raise ASN1Exception.
        for (byte[] bad : new byte[][] { new byte[0], cut, { 0x30, (byte) 0x80, 2, 1, 5 } }) {
            try {
                DERCoder.decode(bad);
                fail();
            } catch (ASN1Exception e) {
            }
        }
    }

    @Test
    public void streamingReaderOnIndefiniteBer() throws Exception {
        // openssl cms -EncryptedData_encrypt -des3 -stream: ContentInfo{encryptedData, [0] EncryptedData}
        DERInputStream ci = new DERInputStream(new ByteArrayInputStream(res("enc.ber"))).readSequence();
        assertEquals(ObjectID.pkcs7_encryptedData, ci.readOid());
        EncryptedDataStream ed = new EncryptedDataStream(ci.readConSpec());
        EncryptedContentInfoStream eci = (EncryptedContentInfoStream) ed.getEncContentInfo();
        assertEquals(ObjectID.pkcs7_data, eci.getType());
        assertTrue(eci.hasContent());
        assertEquals("1.2.840.113549.3.7", eci.getEncAlgorithm().getOID());
        // After the [0] content the outer sequence has no more elements, so nextTag reports -1.
        assertEquals(-1, ci.nextTag());

        // the raw reader: nested indefinite lengths, implicit [0] as a constructed OCTET STRING
        DERInputStream top = new DERInputStream(new ByteArrayInputStream(res("enc.ber")));
        DERInputStream seq = top.readSequence();
        assertEquals("1.2.840.113549.1.7.6", seq.readOid().getID());
        DERInputStream edSeq = seq.readConSpec().readSequence();
        // The EncryptedData version is 0.
        assertEquals(0, edSeq.readInteger().intValue());
        DERInputStream eciSeq = edSeq.readSequence();
        eciSeq.readOid();
        eciSeq.readSequence();        // the algorithm, left unread: skipped by the next read
        assertEquals(0, eciSeq.readConSpec(4));
        assertEquals(24, eciSeq.readOctetStringByteArray().length);   // 21 bytes padded to 3 blocks
        // Each level reports -1 once its end-of-contents has been consumed, checked from the
        // innermost sequence outwards.
        assertEquals(-1, eciSeq.nextTag());
        assertEquals(-1, edSeq.nextTag());
        assertEquals(-1, top.nextTag());
    }
}
