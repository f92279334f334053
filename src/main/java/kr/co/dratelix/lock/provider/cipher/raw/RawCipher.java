package kr.co.dratelix.lock.provider.cipher.raw;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.IllegalBlockSizeException;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.javax.crypto.spec.RC2ParameterSpec;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 원시 암호: 한 블록(스트림 암호는 주어진 길이)을 암호화/복호화한다. BlockCipher가 패딩과
 * 버퍼를, mode 패키지의 CBC/CFB/OFB/PCBC가 원시 암호가 지원하지 않는 모드를 맡는다.
 */
public abstract class RawCipher {

    /** 모드: 0 미설정, 1 ECB, 2 CBC, 3 OFB, 4 CFB, 5 PCBC */
    protected int rmode;

    public abstract void encrypt(byte[] in, int inOff, int len, byte[] out, int outOff)
            throws IllegalBlockSizeException;

    public abstract void decrypt(byte[] in, int inOff, int len, byte[] out, int outOff)
            throws IllegalBlockSizeException;

    /** @return 초기 벡터, 없으면 null */
    public abstract byte[] engineGetIV();

    /**
     * 키로 초기화한다. 필요 없는 params는 무시한다 (모드 클래스가 IV를 그대로 넘긴다).
     * @param opmode 1 암호화, 2 복호화
     */
    public abstract void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    public abstract int getBlockSize();

    public abstract String getName();

    /**
     * @param mode 모드 번호
     * @param param 피드백 바이트 수
     * @return 이 원시 암호가 그 모드를 직접 지원하면 true
     */
    public abstract boolean setMode(int mode, int param);

    /**
     * 초기 벡터를 정한다: IvParameterSpec (또는 IV를 가진 RC2ParameterSpec)의 IV, 매개변수가 없으면
     * 암호화일 때만 size 바이트의 난수.
     */
    public static byte[] getIV(int opmode, AlgorithmParameterSpec params, SecureRandom random, int size)
            throws InvalidAlgorithmParameterException {
        byte[] iv = null;
        if (params instanceof IvParameterSpec)
            iv = ((IvParameterSpec) params).getIV();
        else if (params instanceof RC2ParameterSpec)
            iv = ((RC2ParameterSpec) params).getIV();
        else if (params != null)
            throw new InvalidAlgorithmParameterException("초기 벡터 매개변수가 아닙니다.");
        else if (opmode == Cipher.ENCRYPT_MODE) {
            iv = new byte[size];
            (random != null ? random : BaseSecureRandom.getDefault()).nextBytes(iv);
            return iv;
        }
        if (iv == null || iv.length != size)
            throw new InvalidAlgorithmParameterException(size + " 바이트의 초기 벡터가 필요합니다.");
        return iv;
    }

    /** 키 형식이 "RAW"이고 길이가 min..max 바이트인지 확인하고 키 바이트를 돌려준다. */
    static byte[] rawKey(Key key, int min, int max) throws InvalidKeyException {
        byte[] k = key == null ? null : key.getEncoded();
        if (k == null || !"RAW".equals(key.getFormat()) || k.length < min || k.length > max)
            throw new InvalidKeyException("키 포멧은 \"RAW\"이며, " + (min == max ? "" + min : min + "~" + max)
                    + " 바이트 길이가 되어야 합니다.");
        return k;
    }
}
