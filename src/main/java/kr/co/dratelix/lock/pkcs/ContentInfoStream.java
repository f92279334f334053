package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.SecretObject;

/**
 * PKCS #7 - 암호화 메시지 구문 표준의 ContentInfo 구현 클래스
 * 
 */
public class ContentInfoStream {
    /**
     * Shared by all ContentInfoStream objects and filled by the static block below when the class
     * loads.
     */
    private static PKCS7Register pkcs7Registry = new PKCS7Register();

    private ObjectID contType; // 내용 타입
    private ContentStream cont; // 내용의 실제 값



    static {
        // Binds each PKCS #7 content type OID to its stream class at class load.
        register(ObjectID.pkcs7_data, DataStream.class);
        register(ObjectID.pkcs7_digestedData, DigestedDataStream.class);
        register(ObjectID.pkcs7_signedData, SignedDataStream.class);
        register(ObjectID.pkcs7_envelopedData, EnvelopedDataStream.class);
        register(ObjectID.pkcs7_signedAndEnvelopedData, SignedAndEnvelopedDataStream.class);
        register(ObjectID.pkcs7_encryptedData, EncryptedDataStream.class);
    }

    private ContentInfoStream() {
    }

    /**
     * 입력 스트림에서 읽어들이는 ContentInfoStream 객체를 생성한다.
     * 
     * @param is
     *            읽어들일 입력 스트림
     */
    public ContentInfoStream(InputStream is) throws IOException,
            PKCSException {
        // Reuses an existing DERInputStream rather than wrapping it again.
        if (is instanceof DERInputStream)
            decode((DERInputStream) is);
        else
            decode(new DERInputStream(is));
    }

    /**
     * 내용이 없는 ContentInfoStream 객체를 생성한다.
     */
    public ContentInfoStream(ObjectID type) {
        this.contType = type;
        this.cont = null;
    }

    /**
     * 내용을 가진 ContentInfoStream 객체를 생성한다.
     */
    public ContentInfoStream(ContentStream content) {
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
     * 내용타입 식별자가 oid인 ContentStream 객체를 생성한다.
     */
    public static ContentStream create(ObjectID oid) throws PKCSException {
        // Always builds a new instance. An OID with no registered stream class gives a
        // PKCSException.
        try {
            return (ContentStream) pkcs7Registry
                    .create(ContentStream.class,
                            oid, false);
        } catch (InstantiationException e) {
            throw new PKCSException(
                    "주어진 객체 식별자(OID)에 대해 등록된 PKCS#7 타입이 없습니다.");
        }
    }

    /**
     * 주어진 타입의 내용 객체를 생성하고 입력 스트림 is를 이용해서 초기화한다.
     */
    public static ContentStream create(ObjectID oid, InputStream is)
            throws IOException, PKCSException {
        try {
            ContentStream contStream = create(oid);
            contStream.decode(is);
            return contStream;
        } catch (PKCSException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    /**
     * 입력 스트림에서 바이트열을 읽어들여 ContentInfoStream 객체를 초기화한다.
     * 
     * @param is
     *            읽어들일 입력 스트림
     */
    protected void decode(DERInputStream is) throws IOException,
            PKCSException {
        // Reads SEQUENCE { contentType OID, [0] content OPTIONAL }. A nextTag of -1 after the OID
        // means there is no content.
        DERInputStream contInfoStream = is.readSequence();
        this.contType = contInfoStream.readOid();
        if (contInfoStream.nextTag() == -1) {
            // 내용이 빈 객체
            this.cont = null;
            return;
        }

        // The [0] wrapper is opened before the content object exists, and the content reads from
        // the inner stream.
        DERInputStream contStream = contInfoStream.readConSpec();
        try {
            this.cont = create(this.contType);
        } catch (PKCSException e) {
            throw new PKCSException(e.getMessage());
        }
        this.cont.decode(contStream);
    }


    /**
     * 내용의 실제 값을 리턴한다.
     */
    public ContentStream getContent() {
        return cont;
    }

    /**
     * 내용의 타입을 반환한다.
     */
    public ObjectID getType() {
        return contType;
    }

    /**
     * 이 ContentInfoStream 객체가 내용을 갖고 있으면 true를 리턴한다.
     */
    public boolean hasContent() {
        return cont != null;
    }

    /**
     * content타입에 내용 클래스 cls를 등록한다.
     */
    public static void register(ObjectID oid, Class cls) {
        // Registers under the ContentStream interface class. create looks up the same key.
        pkcs7Registry.register(ContentStream.class, oid, cls);
    }

    /**
     * ASN.1 구조로 변환한다.
     */
    public ASN1 toASN1() throws PKCSException {
        // [0] is written only when content is present and is marked for indefinite-length
        // encoding.
        SEQUENCE contentInfo = new SEQUENCE(true);

        contentInfo.addComponent(contType);
        if (cont != null) {
            ConSpec content = new ConSpec(0, cont.toASN1()); // [0]
            content.setIndefinite(true);
            contentInfo.addComponent(content);
        }

        return contentInfo;
    }

    public String toString() {
        return toString(false);
    }

    public String toString(boolean more) {
        StringBuffer sb = new StringBuffer();

        sb.append("내용 타입: " + contType.getName() + " {\n");
        if (cont == null)
            sb.append("내용이 없습니다.\n");
        else
            sb.append(cont.toString(more) + "\n" + "}");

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
