package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.security.GeneralSecurityException;
import kr.co.dratelix.security.NoSuchAlgorithmException;

/**
 * PKCS #12 SafeBag의 기본 클래스. 하위 클래스의 decode/toASN1은 bagValue만 다룬다.
 */
public abstract class PKCS12SafeBag implements ASN1Structure {

    /** 백 종류 (keyBag, pkcs8ShroudedKeyBag, certBag, ...) */
    ObjectID bagId;

    /** PKCS #9 friendlyName 속성 */
    String friendlyName;

    /** PKCS #9 localKeyId 속성 */
    byte[] localKeyID;

    protected PKCS12SafeBag() {
    }

    /**
     * @param friendlyName 친숙한 이름
     * @param localKeyID 로컬 키 아이디
     */
    protected PKCS12SafeBag(String friendlyName, byte[] localKeyID) {
        this.friendlyName = friendlyName;
        this.localKeyID = localKeyID;
    }

    /** 백의 내용을 복호화한다. 암호화된 백만 재정의한다. */
    protected void decrypt(char[] password) throws NoSuchAlgorithmException, GeneralSecurityException {
    }

    /** 백의 내용을 암호화한다. 암호화된 백만 재정의한다. */
    protected void encrypt(char[] password, int iterationCount, AlgorithmID algorithm)
            throws NoSuchAlgorithmException {
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (friendlyName != null)
            sb.append("친숙한 이름: " + friendlyName + "\n");
        if (localKeyID != null)
            sb.append("로컬 키 아이디: " + JlockUtil.toString(localKeyID) + "\n");
        return sb.toString();
    }
}
