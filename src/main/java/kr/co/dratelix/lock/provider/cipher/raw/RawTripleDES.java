package kr.co.dratelix.lock.provider.cipher.raw;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/****************************************************************************
 * 
 * RawTripleDES
 * 
 ****************************************************************************
 */
public class RawTripleDES extends RawCipher {
    // ************************************************************************
    // Instance Field
    // ************************************************************************

    private RawDES   des1;

    private RawDES   des2;

    private RawDES   des3;

    private byte[]   iv;

    private int[]    lr = new int[2];

    private int      l, r;

    // ************************************************************************
    // Constructor
    // ************************************************************************

    /**
     * RawTripleDES 클래스를 생성합니다.
     */
    public RawTripleDES() {
        des1 = new RawDES();
        des2 = new RawDES();
        des3 = new RawDES();
    }

    // ************************************************************************
    // Operation
    // ************************************************************************

    /**
     * <code>input</code> 배열로 부터 <code>in_offset</code> 위치부터 읽어들여 복호화한 후 <code>output</code> 배열에 <code>out_offset</code> 위치부터 저장합니다.
     * 
     * @param input
     *            암호화된 입력배열
     * @param in_offset
     *            암호화된 배열을 읽어들이는 <code>input</code> 배열의 시작위치
     * @param in_len
     *            사용하지 않습니다.
     * @param output
     *            복호화된 값을 저장하는 배열
     * @param out_offset
     *            복호화된 값이 저장되는 배열 <code>output</code>의 시작위치
     */
    public void decrypt(byte[] input, int in_offset, int in_len,
            byte[] output, int out_offset) {
        BlockUtil.bytesToIntsLE(input, in_offset, lr, 0, 2);
        if (rmode == 2) { // CBC
            int x = lr[0];
            int y = lr[1];
            RawDES.initialPermutation(lr);
            des1.decryptBase(lr);
            int tmp = lr[0];
            lr[0] = lr[1];
            lr[1] = tmp;
            des2.encryptBase(lr);
            tmp = lr[0];
            lr[0] = lr[1];
            lr[1] = tmp;
            des3.decryptBase(lr);
            RawDES.finalPermutation(lr);
            lr[0] ^= l;
            lr[1] ^= r;
            l = x;
            r = y;
        } else { // ECB
            RawDES.initialPermutation(lr);
            des1.decryptBase(lr);
            int tmp = lr[0];
            lr[0] = lr[1];
            lr[1] = tmp;
            des2.encryptBase(lr);
            tmp = lr[0];
            lr[0] = lr[1];
            lr[1] = tmp;
            des3.decryptBase(lr);
            RawDES.finalPermutation(lr);
        }
        BlockUtil.intsToBytesLE(lr, 0, output, out_offset, 2);
    }

    /**
     * <code>input</code> 배열로 부터 <code>in_offset</code> 위치부터 읽어들여 암호화한 후 <code>output</code> 배열에 <code>out_offset</code> 위치부터 저장합니다.
     * 
     * @param input
     *            암호화할 입력배열
     * @param in_offset
     *            읽어들이는 평문의 <code>input</code> 배열의 시작위치
     * @param in_len
     *            사용하지 않음
     * @param output
     *            암호화된 값을 저장하는 배열
     * @param out_offset
     *            암호화된 값이 저장되는 배열 <code>output</code>의 시작위치
     */
    public void encrypt(byte[] input, int in_offset, int in_len,
            byte[] output, int out_offset) {
        BlockUtil.bytesToIntsLE(input, in_offset, lr, 0, 2);
        if (rmode == 2) { // CBC
            lr[0] ^= l;
            lr[1] ^= r;
            RawDES.initialPermutation(lr);
            des1.encryptBase(lr);
            int tmp = lr[0];
            lr[0] = lr[1];
            lr[1] = tmp;
            des2.decryptBase(lr);
            tmp = lr[0];
            lr[0] = lr[1];
            lr[1] = tmp;
            des3.encryptBase(lr);
            RawDES.finalPermutation(lr);
            l = lr[0];
            r = lr[1];
        } else { // ECB
            RawDES.initialPermutation(lr);
            des1.encryptBase(lr);
            int tmp = lr[0];
            lr[0] = lr[1];
            lr[1] = tmp;
            des2.decryptBase(lr);
            tmp = lr[0];
            lr[0] = lr[1];
            lr[1] = tmp;
            des3.encryptBase(lr);
            RawDES.finalPermutation(lr);
        }
        BlockUtil.intsToBytesLE(lr, 0, output, out_offset, 2);
    }

    /**
     * 초기벡터를 구합니다.
     * 
     * @return 생성된 초기벡터
     */
    public byte[] engineGetIV() {
        return iv;
    }

    /**
     * decrypt 또는 encrypt 상태로 변경합니다.
     * 
     * @param cipher_mode
     *            1 (암호화) 또는 그 밖의 값 (복호화)
     * @param key
     *            생성된 키 (8바이트 길이가 두개 또는 세개가 필요함)
     * @param params
     *            알고리듬 파라미터
     * @param random
     *            내부 DES 초기화와 초기벡터 생성에 사용
     * @exception InvalidKeyException
     *            초기화할 키가 올바르지 않을 때 발생할 수 있습니다.
     * @exception InvalidAlgorithmParameterException
     *            초기화할 알고리듬 파라미터가 올바르지 않을 때 발생할 수 있습니다.
     */
    public void engineInit(int cipher_mode, Key key,
            AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] skey = key.getEncoded();
        RawSecretKey sk1, sk2, sk3;
        if (!key.getFormat().equals("RAW")
                || (skey.length != 16 && skey.length != 24)) {
            throw new InvalidKeyException(
                    "키 포멧은 \"RAW\"이며, 16 또는 24 바이트 길이가 되어야 합니다.");
        }

        sk1 = new RawSecretKey(skey, 0, 8, "RAW");
        sk2 = new RawSecretKey(skey, 8, 8, "RAW");
        if (skey.length == 24) {
            sk3 = new RawSecretKey(skey, 16, 8, "RAW");
        } else {
            sk3 = sk1;
        }
        if (cipher_mode == Cipher.ENCRYPT_MODE) {
            des1.engineInit(Cipher.ENCRYPT_MODE, sk1, params, random);
            des2.engineInit(Cipher.DECRYPT_MODE, sk2, params, random);
            des3.engineInit(Cipher.ENCRYPT_MODE, sk3, params, random);
        } else {
            des1.engineInit(Cipher.DECRYPT_MODE, sk3, params, random);
            des2.engineInit(Cipher.ENCRYPT_MODE, sk2, params, random);
            des3.engineInit(Cipher.DECRYPT_MODE, sk1, params, random);
        }
        if (rmode == 2) { // CBC
            iv = RawCipher.getIV(cipher_mode, params, random, 8);
            BlockUtil.bytesToIntsLE(iv, 0, lr, 0, 2);
            l = lr[0];
            r = lr[1];
        } else {
            // ECB -> iv is don't care
            iv = null;
        }
    }

    /**
     * 블록 단위를 구합니다.
     * 
     * @return 블록 단위
     */
    public int getBlockSize() {
        return 8;
    }

    /**
     * 블록 암호 모드에 따른 이름을 구합니다.
     * 
     * @return CBC 또는 ECB 모드
     */
    public String getName() {
        if (rmode == 2) {
            return "DESede(TripleDES) CBC 모드";
        } else {
            return "DESede(TripleDES)"; // ECB
        }
    }

    /**
     * 블록 암호의 모드를 설정합니다.
     * 
     * @param mode
     *            1 또는 2 (CBC)
     * @param rounds
     *            사용하지 않음
     * @return 모드 값이 올바르면 true, 그렇지 않으면 false
     */
    public boolean setMode(int mode, int rounds) {
        switch (mode) {
            case 1:
            case 2:
                rmode = mode;
                return true;
            default:
                rmode = 0;
                return false;
        }
    }
}
