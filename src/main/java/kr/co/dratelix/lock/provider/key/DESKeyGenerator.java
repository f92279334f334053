package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.KeyGeneratorSpi;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * DES 알고리즘을 위한 키 생성기입니다.
 */
public class DESKeyGenerator extends KeyGeneratorSpi
{
    private SecureRandom rand_;

    public DESKeyGenerator() {
        rand_ = new SecureRandom();
    }

    /**
     * 비밀키 객체를 생성하고 리턴합니다.
     */
    protected SecretKey engineGenerateKey() {
        // Covers an earlier engineInit with a null source by falling back to the default
        // generator.
        if (rand_ == null) {
            rand_ = BaseSecureRandom.getDefault();
        }
        byte[] tmp = new byte[8];
    
        // Draws again until the key is not weak; parity is set before the check, and the check
        // ignores the parity bits.
        do {
            rand_.nextBytes(tmp);
            setParity(tmp, 0);
        }
        while (isWeak(tmp));

        return new RawSecretKey(tmp, "DES");
    }


    /**
     * 이 키 생성기에 대한 랜덤 소스를 사용하여 키 크기와 함께 초기화합니다.
     * @param keysize 키의 크기 (사용되지 않음)
     * @param random 랜덤 바이트의 소스
     */
    protected void engineInit(int keysize, SecureRandom random) {
        rand_ = random;
    }


    /**
     * 이 키 생성기에 대한 랜덤 소스와 함께 초기화합니다.
     * @param random 랜덤 바이트의 소스
     */
    protected void engineInit(SecureRandom random) {
        rand_ = random;
    }


    /**
     * 이 키 생성기에 대한 매개변수 세트와 함께 초기화합니다.
     * @param params 알고리즘 특성 매개변수
     * @param random 랜덤 바이트의 소스
     * @exception <CODE>InvalidAlgorithmParameterException</CODE>
     *    매개변수가 부적절하거나 지원되지 않는 경우
     */
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("매개변수는 필요하지 않습니다.");
    }


    /**
     * 0과 FE인 8바이트 배열을 검사합니다.
     * @return 약한 키이면 true, 아니면 false.
     */
    private boolean isWeak(byte[] key) {
        final int offset = 0;

        int a, b, c, d;

        // Each value packs two key bytes with the parity bit masked off, for example 0x01,0xFF
        // gives 0x00FE.
        a = ((key[offset]   & 0xFE) << 8) | (key[offset+1] & 0xFE);
        b = ((key[offset+2] & 0xFE) << 8) | (key[offset+3] & 0xFE);
        c = ((key[offset+4] & 0xFE) << 8) | (key[offset+5] & 0xFE);
        d = ((key[offset+6] & 0xFE) << 8) | (key[offset+7] & 0xFE);

        // Weak only when every byte pair is both 0x00/0x01 or both 0xFE/0xFF.
        if ((a == 0x0000 || a == 0XFEFE)
            &&
            (b == 0x0000 || b == 0XFEFE)
            &&
            (c == 0x0000 || c == 0XFEFE)
            &&
            (d == 0x0000 || d == 0XFEFE))
        {
            return true;
        }
        return false;
    }

    /**
     * Bits 1 to 7 of a byte; bit 0 is the parity bit and is not counted.
     */
    private static byte bits[] = new byte[] {
        0x02,
        0x04,
        0x08,
        0x10,
        0x20,
        0x40,
        (byte)0x80
    };

    /*
    ** Desc.;        Set parity of DES key
    **
    ** Input Parms;  T=Buffer containing original key
    **               S=Offset of key to set parity, normally 0
    **
    ** Output Parms; T=Buffer containing key with parity set
    */
    public static void setParity(byte T[], int S) {
        int i, k, j;

        for (i=0; i<8; i++)
        {
            for (j=k=0; j<bits.length; j++)
            {
                if ((T[i+S] & bits[j]) == bits[j])
                    k++;
            }
            // Sets bit 0 so each byte has an odd number of set bits: 0x00 becomes 0x01, while 0x02
            // stays 0x02.
            if ((k & 1) > 0)
            {
                T[i+S] &= ~((byte)0x01);
            }
            else
            {
                T[i+S] |= ((byte)0x01);
            }
        }
    }
}
