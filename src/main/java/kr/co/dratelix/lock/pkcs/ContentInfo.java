package kr.co.dratelix.lock.pkcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.lock.util.SecretObject;

/**
 * PKCS #7 - 암호화 메시지 구문 표준의 ContentInfo 구현 클래스
 * 
 */
public class ContentInfo {
    /**
     * Shared by all ContentInfo objects. The static block below fills it when the class loads.
     */
    private static PKCS7Register pkcs7Registry = new PKCS7Register();

    private ObjectID contType; // 내용 타입
    private Content cont; // 내용의 실제 값



    static {
        // Binds each PKCS #7 content type OID to its class at class load.
        register(ObjectID.pkcs7_data, Data.class);
        register(ObjectID.pkcs7_digestedData, DigestedData.class);
        register(ObjectID.pkcs7_signedData, SignedData.class);
        register(ObjectID.pkcs7_envelopedData, EnvelopedData.class);
        register(ObjectID.pkcs7_signedAndEnvelopedData, SignedAndEnvelopedData.class);
        register(ObjectID.pkcs7_encryptedData, EncryptedData.class);
    }

    private ContentInfo() {
    }

    /**
     * 입력 스트림에서 읽어들이는 ContentInfo 객체를 생성한다.
     * 
     * @param is
     *            읽어들일 입력 스트림
     */
    public ContentInfo(InputStream is) throws IOException, PKCSException {
        // Reuses an existing DERInputStream rather than wrapping it a second time.
        if (is instanceof DERInputStream)
            decode((DERInputStream) is);
        else
            decode(new DERInputStream(is));
    }

    /**
     * PKCS #7의 ContentInfo 구조로 인코딩된 ASN.1 구조를 읽어들인다.
     * 
     * @param asn1
     *            ContentInfo 구조로 인코딩된 ASN.1
     */
    public ContentInfo(ASN1 asn1) throws PKCSException {
        // Re-encodes the ASN.1 to bytes and parses them back, so this constructor uses the same
        // decode path as the stream constructor. An IOException from the in-memory stream is
        // wrapped in JlockErrorException.
        ByteArrayInputStream bais = new ByteArrayInputStream(
                DERCoder.encode(asn1));
        try {
            decode(new DERInputStream(bais));
        } catch (IOException e) {
            throw new JlockErrorException("ByteArrayInputStream에서 오류 발생!",
                    e);
        }
    }

    /**
     * 내용이 없는 ContentInfo 객체를 생성한다.
     */
    public ContentInfo(ObjectID type) {
        this.contType = type;
        this.cont = null;
    }

    /**
     * 내용을 가진 ContentInfo 객체를 생성한다.
     */
    public ContentInfo(Content content) {
        // The type is taken from the content, so content must not be null.
        this.contType = content.getType();
        this.cont = content;
    }

    /**
     * 보안 데이터를 삭제한다.
     */
    public void clearSecretData() {
        SecretObject.clear(cont);
    }

    /**
     * 내용타입 식별자가 oid인 Content 객체를 생성한다.
     */
    public static Content create(ObjectID oid) throws PKCSException {
        // Always builds a new instance, because the singleton flag is false. An OID with no
        // registered class gives a PKCSException.
        try {
            return (Content) pkcs7Registry
                    .create(Content.class,
                            oid, false);
        } catch (InstantiationException e) {
            throw new PKCSException(
                    "주어진 객체 식별자(OID)에 대해 등록된 PKCS#7 타입이 없습니다.");
        }
    }

    /**
     * 주어진 타입의 내용 객체를 생성하고 asn1을 이용해서 초기화한다.
     */
    public static Content create(ObjectID oid, ASN1 asn1) throws PKCSException {
        try {
            Content content = create(oid);
            content.decode(asn1);
            return content;
        } catch (PKCSException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    /**
     * 입력 스트림에서 바이트열을 읽어들여 ContentInfo 객체를 초기화한다.
     * 
     * @param is
     *            읽어들일 입력 스트림
     */
    protected void decode(DERInputStream is) throws IOException, PKCSException {
        // Reads SEQUENCE { contentType OID, [0] content OPTIONAL }. A nextTag of -1 means the
        // sequence ends after the OID, so the content is absent.
        DERInputStream contInfoStream = is.readSequence();
        this.contType = contInfoStream.readOid();
        if (contInfoStream.nextTag() == -1) {
            // 내용이 빈 객체
            this.cont = null;
            return;
        }

        // The [0] wrapper is opened first, and the content then decodes from its inner stream. A
        // class must be registered for contType, otherwise PKCSException is thrown.
        DERInputStream contStream = contInfoStream.readConSpec();
        try {
            this.cont = create(this.contType);
        } catch (Exception e) {
            throw new PKCSException(e.getMessage());
        }
        this.cont.decode(contStream);

        contStream.nextTag();
    }


    /**
     * 내용의 실제 값을 리턴한다.
     */
    public Content getContent() {
        return cont;
    }

    /**
     * 내용의 타입을 반환한다.
     */
    public ObjectID getType() {
        return contType;
    }

    /**
     * 이 ContentInfo 객체가 내용을 갖고 있으면 true를 리턴한다.
     */
    public boolean hasContent() {
        // Returns false for objects built from a bare ObjectID and for decoded input without [0].
        return cont != null;
    }

    /**
     * content타입에 내용 클래스 cls를 등록한다.
     */
    public static void register(ObjectID oid, Class cls) {
        pkcs7Registry.register(Content.class, oid, cls);
    }

    /**
     * ASN.1 구조로 변환한다.
     */
    public ASN1 toASN1() throws PKCSException {
        // The [0] field is added only when content exists, which mirrors the optional field that
        // decode accepts. The wrapper is marked for indefinite-length encoding.
        SEQUENCE contentInfo = new SEQUENCE(true);

        contentInfo.addComponent(contType);
        if (cont != null) {
            ConSpec content = new ConSpec(0, cont.toASN1()); // [0]
            content.setIndefinite(true);
            contentInfo.addComponent(content);
        }

        return contentInfo;
    }

    /**
     * ASN.1으로 DER 인코딩한 결과를 바이트열로 출력한다.
     */
    public byte[] toByteArray() throws PKCSException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DERCoder.encodeTo(toASN1(), baos);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    public String toString() {
        return toString(false);
    }

    /**
     * The more flag is passed on to the content's own toString.
     */
    public String toString(boolean more) {
        StringBuffer sb = new StringBuffer();
        String indent = "    ";

        sb.append(indent + "내용 타입: " + contType.getName() + " {\n");
        if (cont == null)
            sb.append(indent + "내용이 없습니다.\n" + indent + "}");
        else
            sb.append(indent + cont.toString(more) + "\n" + indent + "}");

        return sb.toString();
    }

    /**
     * 출력 스트림에 바이트열로 출력한다.
     * 
     * @param os
     *            출력할 출력 스트림
     */
    public void writeTo(OutputStream os) throws IOException, PKCSException {
        DERCoder.encodeTo(toASN1(), os);
    }
}
