package kr.co.dratelix.jdf.crypto;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.javax.crypto.spec.SecretKeySpec;
import kr.co.dratelix.lock.provider.KCP;

/**
 * SEED-128 CBC, PKCS#5 패딩. JLOCK 제공자의 "SEED/CBC/PKCS5Padding" 암호를 쓴다.
 *
 */
public class SEED {

    private static final String TRANSFORMATION = "SEED/CBC/PKCS5Padding";

    public SEED() {
        KCP.installProvider();
    }

    private static byte[] crypt(int anMode, byte[] abaKey, byte[] abaIV, byte[] abaData) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION, "JLOCK");
            cipher.init(anMode, new SecretKeySpec(abaKey, "SEED"), new IvParameterSpec(abaIV));
            return cipher.doFinal(abaData);
        } catch (Exception e) {
            throw new IllegalStateException("SEED " + (anMode == Cipher.ENCRYPT_MODE ? "암호화" : "복호화") + " 오류: " + e);
        }
    }

    /**
     * @param abaKey 16 바이트 키
     * @param abaIV 16 바이트 초기 벡터
     * @param abaData 평문
     * @return 암호문
     */
    public byte[] encryptCBC(byte[] abaKey, byte[] abaIV, byte[] abaData) {
        return crypt(Cipher.ENCRYPT_MODE, abaKey, abaIV, abaData);
    }

    /**
     * @param abaKey 16 바이트 키
     * @param abaIV 16 바이트 초기 벡터
     * @param abaData 암호문
     * @return 평문 (키나 패딩이 틀리면 IllegalStateException)
     */
    public byte[] decryptCBC(byte[] abaKey, byte[] abaIV, byte[] abaData) {
        return crypt(Cipher.DECRYPT_MODE, abaKey, abaIV, abaData);
    }
}
