package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.spec.PBEKeySpec;

/**
 * 패스워드 기반 암호화 알고리즘을 위한 키 명세입니다.
 */
public class PBEKey implements SecretKey
{
    private static final long serialVersionUID = -8284294055291839337L;

    private char[] key;


    /**
     * 패스워드 배열에서 패스워드 기반 키 객체를 생성합니다.
     * @param password 패스워드
     */
    public PBEKey(char[] password) {
        // The caller's array is kept, not copied, so later changes to it change this key.
        key = password;
    }


    /**
     * 패스워드 문자열에서 패스워드 기반 키 객체를 생성합니다.
     * 키 패스워드의 문자들은 모두 255보다 작은 값을 가져야 합니다.
     * @param password 패스워드
     */
    public PBEKey(String password) {
        key = password.toCharArray();
    }


    /**
     * 패스워드 기반 키 명세에서 패스워드 기반 키 객체를 생성합니다.
     * @param keySpec 사용하고자 하는 패스워드 기반 키 명세
     */
    public PBEKey(PBEKeySpec keySpec) {
        key = keySpec.getPassword();
    }


    public String getAlgorithm() {
        return "PBE";
    }


    public byte[] getEncoded() {
        byte[] password = new byte [key.length];
        for (int i=0; i < key.length; i++) {
            // Only the low 8 bits of each char are kept, hence the rule that every char be below
            // 255.
            password[i] = (byte) key[i];
        }
        return password;
    }


    public String getFormat() {
        return "RAW";
    }


    /**
     * 패스워드를 반환합니다.
     */
    public char[] getKey() {
        // Returns the stored array itself, not a copy.
        return key;
    }
}
