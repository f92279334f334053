package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.PrivateKey;

/**
 * PKCS #12 키 백
 */
public class PKCS12KeyBag extends PKCS12SafeBag {

    PrivateKey privateKey;

    /**
     * This is for decoding; privateKey stays null until decode sets it.
     */
    protected PKCS12KeyBag() {
        bagId = ObjectID.pkcs12_keyBag;
    }

    /**
     * 비밀키를 사용해서 키 백을 생성한다.
     *
     * @param privateKey 개인키(비밀키)
     */
    public PKCS12KeyBag(PrivateKey privateKey) {
        this.privateKey = privateKey;
        this.bagId = ObjectID.pkcs12_keyBag;
    }

    /**
     * 친숙한 이름과 로컬키 아이디에 첨부된 키 백을 생성한다.
     *
     * @param privateKey 개인키(비밀키)
     * @param friendlyName 친숙한 이름
     * @param localKeyID 로컬 키 아이디
     */
    public PKCS12KeyBag(PrivateKey privateKey, String friendlyName, byte[] localKeyID) {
        super(friendlyName, localKeyID);

        this.privateKey = privateKey;
        this.bagId = ObjectID.pkcs12_keyBag;
    }


    //////////////////// 공통 영역 ////////////////////


    /** {@inheritDoc} */
    public void decode(ASN1 value) throws ASN1Exception {
        try {
            // The value is a PKCS #8 PrivateKeyInfo. Key errors become ASN1Exception, and their
            // message is kept.
            privateKey = PKCS8PrivateKeyInfo.getPrivateKey(value);
        }
        catch (InvalidKeyException e) {
            throw new ASN1Exception("비밀키 생성 오류: " + e.getMessage());
        }
    }

    /**
     * 개인키(비밀키)를 반환한다.
     *
     * @return 개인키(비밀키)
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /** {@inheritDoc} */
    public ASN1 toASN1() throws ASN1Exception {
        // The key's own encoding is parsed back into an ASN.1 tree and used as the bag content
        // with no extra wrapper. privateKey must not be null.
        return DERCoder.decode(privateKey.getEncoded());
    }

    /** {@inheritDoc} */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("비밀키(PrivateKey)가 사용된 알고리즘: " + privateKey.getAlgorithm() + "\n");
        buf.append(super.toString());

        return buf.toString();
    }

}
