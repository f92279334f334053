package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.spec.PBEKeySpec;

/**
 * 패스워드 기반 암호화 알고리즘을 위한 키 명세입니다.
 */
public class PBEKeyBMP implements SecretKey
{
    private static final long serialVersionUID = -767211907075653806L;

    private char[] key;


    /**
     * 패스워드 배열에서 패스워드 기반 키 객체를 생성합니다.
     * @param password 패스워드
     */
    public PBEKeyBMP(char[] password) {
        // The caller's array is kept, not copied, so later changes to it change this key.
        key = password;
    }


    /**
     * 패스워드 문자열에서 패스워드 기반 키 객체를 생성합니다.
     *
     * @param password 패스워드
     */
    public PBEKeyBMP(String password) {
        key = password.toCharArray();
    }


    /**
     * 패스워드 기반 키 명세에서 패스워드 기반 키 객체를 생성합니다.
     *
     * @param keySpec 사용하고자 하는 패스워드 기반 키 명세
     */
    public PBEKeyBMP(PBEKeySpec keySpec) {
        key = keySpec.getPassword();
    }


    public String getAlgorithm() {
        return "PBE";
    }


    public final byte[] getEncoded() {
      return getEncoded(key);
    }


    public static final byte[] getEncoded(char[] password) {
        // Two bytes per char, big-endian, plus a two-byte zero terminator: "ab" gives
        // 00 61 00 62 00 00, six bytes.
        byte[] encoded = new byte[(password.length + 1) * 2];

        for (int i=0; i < password.length; i++) {
            encoded[i*2] = (byte) (password[i] >>> 8);
            encoded[i*2+1] = (byte) password[i];
        }
      return encoded;
    }


    public String getFormat() {
        return "RAW_BMP";
    }


    /**
     * 패스워드를 반환합니다.
     */
    public char[] getKey() {
        return key;
    }
}
