/*
 * Holds the payload of PKCS #7 data as an input stream instead of a byte array. decode reads an
 * OCTET STRING and keeps its stream, and toASN1 wraps that same stream back into an OctetString.
 * Because getInputStream hands out that shared object, bytes read through it are no longer there
 * for toASN1 to encode.
 */
package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;

/**
 * @see kr.co.dratelix.lock.asn1.OctetString
 */
public class DataStream implements ContentStream {
    protected InputStream inputStream;

    /**
     * -1 means no block size, so toASN1 uses the one-argument OctetString constructor; the
     * two-argument constructor keeps -1 for zero or negative values.
     */
    protected int blockSize = -1;

    protected DataStream() {
    }

    /**
     * 주어진 입력 스트림에서 데이터를 읽어들여서 DataStream 객체를 생성한다.
     */
    public DataStream(InputStream is) throws IOException, PKCSException {
        this();
        decode(is);
    }

    /**
     * Unlike the one-argument constructor, this does not decode: is is taken as the raw payload
     * for toASN1 to encode.
     */
    public DataStream(InputStream is, int blocksize) {
        this();
        this.inputStream = is;
        if (blocksize > 0)
            blockSize = blocksize;
    }

    /**
     * 입력 스트림에서 데이터를 읽어 들인다.
     */
    public void decode(InputStream is) throws IOException, PKCSException {
        DERInputStream dis;

        // A DERInputStream is used directly so its read position carries over; any other stream is
        // wrapped.
        if (is instanceof DERInputStream)
            dis = (DERInputStream) is;
        else
            dis = new DERInputStream(is);
        // 4: OCTET STRING 태그
        if (dis.nextTag() == 4)
            inputStream = dis.readOctetString();
        else
            throw new IOException("다음 태그가 OctetString이 아닙니다.");
    }

    /**
     * 이 data 객체 내에 담긴 데이터를 스트림 형태로 리턴한다.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * 내용타입 식별자를 반환한다.
     */
    public ObjectID getType() {
        return ObjectID.pkcs7_data;
    }

    /**
     * ASN.1 구조로 변환하여 반환한다.
     */
    public ASN1 toASN1() throws PKCSException {
        if (blockSize > 0)
            return new OctetString(inputStream, blockSize);
        else
            return new OctetString(inputStream);
    }

    public String toString() {
        return toString(false);
    }

    public String toString(boolean more) {
        StringBuffer sb = new StringBuffer();

        sb.append("PKCS#7 Data: ");
        try {
            sb.append("입력 스트림에서 " + inputStream.available() + " 바이트가 가용합니다.");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        if (more)
            sb.append(inputStream);

        return sb.toString();
    }

    /**
     * 바이트열로 출력 스트림에 쓴다.
     * 
     * @param os
     *            쓰일 출력 스트림
     */
    public void writeTo(OutputStream os) throws PKCSException, IOException {
        DERCoder.encodeTo(toASN1(), os);
    }
}
