package kr.co.dratelix.lock.pkcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.util.In2OutStream;
import kr.co.dratelix.lock.util.JlockUtil;

/**
 * PKCS #7 - 암호화 메시지 구문 표준의 Data 구현 클래스
 * 
 */
public class Data extends DataStream implements Content {

    /**
     * Holds the whole content in memory. getData returns this array itself.
     */
    byte[] cont;

    protected Data() {
    }

    /**
     * 바이트열 content를 내용으로 갖는 Data 객체를 생성한다.
     */
    public Data(byte[] content) {
        this.cont = content;
    }

    /**
     * 바이트열 content를 내용으로 갖는 Data 객체를 생성한다.
     * 
     * @param content
     *            객체에 담을 내용
     * @param blocksize
     *            데이터를 읽어들일 때 지정할 블럭 크기. ASN.1 구현을 참고바람
     */
    public Data(byte[] content, int blocksize) {
        this.cont = content;
        // Sets the inherited field directly. toASN1 uses it to choose the OctetString constructor.
        super.blockSize = blocksize;
    }

    /**
     * 주어진 입력 스트림에서 데이터를 읽어들여서 Data 객체를 생성한다.
     */
    public Data(InputStream is) throws IOException, PKCSException {
        decode(is);
    }

    /**
     * PKCS #7의 data 구조로 인코딩된 ASN.1 구조를 읽어들인다.
     */
    public Data(ASN1 asn1) throws PKCSException {
        decode(asn1);
    }

    /**
     * 입력 스트림에서 데이터를 읽어 들인다.
     */
    public void decode(InputStream is) throws IOException, PKCSException {
        // super.decode checks for the OCTET STRING tag and sets inputStream. The stream is then
        // copied in full into cont so the bytes can be read more than once.
        super.decode(is);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        In2OutStream copier = new In2OutStream(inputStream, baos);
        copier.copy();
        this.cont = baos.toByteArray();
    }

    /**
     * ASN.1 데이터로부터 디코딩해 온다.
     */
    public void decode(ASN1 asn1) throws PKCSException {
        try {
            // Round-trips through DER bytes so the stream decoder does the parsing.
            decode(new ByteArrayInputStream(DERCoder.encode(asn1)));
        } catch (IOException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    /**
     * 이 data 객체 내에 담긴 데이터를 리턴한다.
     */
    public byte[] getData() {
        return cont;
    }

    /**
     * DER로 인코딩된 데이터를 반환한다.
     * 
     * @throws PKCSException
     */
    public byte[] getEncoded() throws PKCSException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DERCoder.encodeTo(toASN1(), baos);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    /**
     * 이 data객체 내에 담긴 데이터를 스트림 형태로 리턴한다.
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(cont);
    }

    public void setBlockSize(int blocksize) {
        super.blockSize = blocksize;
    }

    /**
     * ASN.1 구조로 변환하여 반환한다.
     */
    public ASN1 toASN1() throws PKCSException {
        // A new stream over cont on each call means every encoding starts from the first byte.
        inputStream = new ByteArrayInputStream(cont);
        return super.toASN1();
    }

    public String toString(boolean more) {
        StringBuffer sb = new StringBuffer();

        sb.append("PKCS#7 Data: ");
        sb.append(cont.length + " 바이트");
        if (more) {
            // When more is set, adds a preview of the bytes. "..." shows the content is longer
            // than 15 bytes.
            sb.append(": " + JlockUtil.toString(cont, 0, 15));
            if (cont.length > 15)
                sb.append("...");
        }

        return sb.toString();
    }
}
