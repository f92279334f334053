package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.x509.X509CRL;
import kr.co.dratelix.lock.x509.X509Certificate;

/**
 * 다수의 증명서와 증명서폐지목록(CRL)을 하나의 패킷으로서 생성, 관리, 전송하는 방법을 정의한 클래스로,
 * {@link kr.co.dratelix.lock.pkcs.SignedData SignedData}를 사용한다.
 * 
 */
public class PKCS7CertList implements Serializable {
    /**
     * 암호화되지 않은 PKCS7 패킷을 생성한다. 다시 말해, <code>signedData</code>에는
     * <code>contentInfo</code>가 암호화되지 않은 것으로 정의한다.
     */
    public PKCS7CertList() {
        // The content type is data. Certificates and CRLs are added later through the setters.
        signedData = new SignedData(ObjectID.pkcs7_data);
    }

    /**
     * 입력 스트림으로부터 읽은 바이트열을 이용하여 PKCS7 객체를 생성한다.
     * 
     * @param is
     *            입력 스트림
     * 
     * @exception IOException
     *                <code>is</code>의 읽기 과정에서 오류 발생시
     * @exception PKCSException
     *                바이트열 구성이 정해진 PKCS7 포맷이 아닌 경우
     */
    public PKCS7CertList(InputStream is) throws IOException, PKCSException {
        ContentInfo contentInfo = new ContentInfo(is);
        // A ClassCastException is thrown if the parsed content is not SignedData.
        signedData = (SignedData) contentInfo.getContent();
    }

    /**
     * 현재 객체에 포함된 증명서 리스트를 반환한다.
     * 
     * @return 증명서 리스트
     */
    public X509Certificate[] getCertificateList() {
        return signedData.getCertificates();
    }

    /**
     * 현재 객체에 포함된 증명서폐지목록 리스트를 반환한다.
     * 
     * @return 증명서폐지목록 리스트
     */
    public X509CRL[] getCRLList() {
        return signedData.getCRLs();
    }

    /**
     * 입력 스트림으로부터 읽어서 현재 객체, <code>signedData</code>와
     * <code>contentInfo</code> 객체를 생성한다.
     */
    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        try {
            // This must read exactly the DER bytes that writeObject emits. Neither method reads or
            // writes default field data, so the two must change together.
            ContentInfo contentInfo = new ContentInfo(ois);
            signedData = (SignedData) contentInfo.getContent();
        } catch (PKCSException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * 지정된 증명서 리스트를 등록한다.
     * 
     * @param certs
     *            증명서 리스트
     */
    public void setCertificateList(X509Certificate[] certs) {
        signedData.setCertificates(certs);
    }

    /**
     * 지정된 증명서폐지목록 리스트를 등록한다.
     * 
     * @param crls
     *            증명서폐지목록 리스트
     */
    public void setCRLList(X509CRL[] crls) {
        signedData.setCRLs(crls);
    }

    /**
     * 현재 객체의 데이터를 ASN.1 DER 스트림의 바이트열로 반환한다.
     * 
     * @return 바이트열
     * 
     * @exception PKCSException
     *                {@link kr.co.dratelix.lock.asn1.DERValue DERValue}로의
     *                변환 과정에서 오류 발생시
     */
    public byte[] toByteArray() throws PKCSException {
        // A fresh ContentInfo is built on every call, so changes made through the setters are
        // always included.
        ContentInfo contentInfo = new ContentInfo(signedData);
        return contentInfo.toByteArray();
    }

    /**
     * 현재 객체의 데이터를 읽을 수 있는 문자열로 변환한다.
     * 
     * @return 문자열
     */
    public String toString() {
        return signedData.toString(true);
    }

    /**
     * 바이트열을 출력 스트림으로 기록한다.
     * 
     * @param oos
     *            출력 스트림
     * 
     * @exception IOException
     *                바이트열 변환이나 기록 과정에서 오류 발생시
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        try {
            // Only the DER encoding is written, and readObject parses it back. A PKCSException
            // keeps only its text inside the IOException.
            oos.write(toByteArray());
        } catch (PKCSException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * 현재 객체의 데이터를 출력 스트림으로 기록한다.
     * 
     * @param os
     *            출력 스트림
     * 
     * @exception IOException
     *                {@link kr.co.dratelix.lock.asn1.DERValue DERValue}로의
     *                변환 과정이나 출력 스트림으로 기록 과정에서 오류 발생시
     */
    public void writeTo(OutputStream os) throws IOException {
        try {
            // Encodes directly to os instead of returning bytes. A PKCSException is rewrapped as
            // an IOException carrying only its text.
            DERCoder.encodeTo(new ContentInfo(signedData).toASN1(), os);
        } catch (PKCSException e) {
            throw new IOException(e.toString());
        }
    }

    private SignedData signedData;

    /**
     * Keep this value fixed so that previously serialized instances still deserialize.
     */
    private static final long serialVersionUID = 2552126837724689130L;
}
