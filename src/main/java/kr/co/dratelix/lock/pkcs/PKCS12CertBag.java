package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.cert.CertificateEncodingException;
import kr.co.dratelix.security.cert.CertificateException;

/**
 * 인증서 백(PKCS #12 인증서 백)
 */
public class PKCS12CertBag extends PKCS12SafeBag {

    private X509Certificate x509Cert; // X.509 인증서
    /**
     * Defaults to the X.509 certificate type; decode replaces it with the type read from the bag,
     * and toASN1 writes it back unchanged.
     */
    private ASN1 certId = ObjectID.x509Certificate; // 인증서 아이디

    protected PKCS12CertBag() {
        bagId = ObjectID.pkcs12_certBag;
    }

    /**
     * 인증서 백을 X.509 인증서로 생성한다.
     *
     * @param x509Cert X.509 인증서
     */
    public PKCS12CertBag(X509Certificate x509Cert) {
        this.x509Cert = x509Cert;
        this.bagId = ObjectID.pkcs12_certBag;
    }

    /**
     * 친숙한 이름과 로컬 키 아이디를 첨부하여 인증서 백을 생성한다.
     *
     * @param x509Cert X.509 인증서
     * @param friendlyName 친숙한 이름
     * @param localKeyID 로컬 키 아이디
     */
    public PKCS12CertBag(X509Certificate x509Cert, String friendlyName, byte[] localKeyID) {
        super(friendlyName, localKeyID);
        this.x509Cert = x509Cert;
        this.bagId = ObjectID.pkcs12_certBag;
    }


    //////////////////// 공통 영역 ////////////////////


    /** {@inheritDoc} */
    public void decode(ASN1 value) throws ASN1Exception {
        certId = value.getComponentAt(0);
        // Component 1 is the explicit [0] wrapper; getValue unwraps it to the OCTET STRING holding
        // the DER certificate bytes.
        ASN1 octetString = (ASN1) value.getComponentAt(1).getValue();

        try {
            x509Cert = new X509Certificate((byte[]) octetString.getValue());
        }
        catch (CertificateException ce) {
            // The certificate error is turned into an ASN1Exception so decode throws one exception
            // type; the cause's message is not kept.
            throw new ASN1Exception("인증서 복호화 오류 발생!");
        }
    }

    /**
     * X.509 인증서를 반환한다.
     *
     * @return X.509 인증서
     */
    public X509Certificate getCertificate() {
        return x509Cert;
    }

    /**
     * 안전 백들에서 인증서를 추출해서 반환한다.
     *
     * @param certBags 인증서 백 배열
     * @return X.509 인증서 배열
     */
    public static X509Certificate[] getCertificates(PKCS12CertBag[] certBags) {
        // The result keeps bag order, and an empty input gives an empty array. A null element
        // throws NullPointerException.
        X509Certificate[] x509Certs = new X509Certificate[certBags.length];

        for (int c = 0; c < certBags.length; c++) {
            x509Certs[c] = certBags[c].getCertificate();
        }

        return x509Certs;
    }

    /** {@inheritDoc} */
    public ASN1 toASN1() throws ASN1Exception {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(certId);

        try {
            OctetString octetString = new OctetString(x509Cert.getEncoded());
            // Explicit tag [0] matches decode, which reads the certificate from component 1.
            seq.addComponent(new ConSpec(0, octetString));   
        }
        catch (CertificateEncodingException e) {
            throw new ASN1Exception("인증서 부호화 오류 발생!");
        }

        return seq;
    }

    /** {@inheritDoc} */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // This needs a certificate; the no-argument constructor leaves it null until decode runs.
        buf.append("인증서 타입: " + x509Cert.getType() + "\n");
        buf.append(super.toString());

        return buf.toString();
    }

}
