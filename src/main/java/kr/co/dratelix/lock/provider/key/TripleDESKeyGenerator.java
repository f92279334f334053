package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.KeyGeneratorSpi;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * TripleDES 알고리즘을 위한 키 생성기입니다.
 */
public class TripleDESKeyGenerator extends KeyGeneratorSpi
{
    protected int key_len = 24;
    protected SecureRandom random;


    public TripleDESKeyGenerator() {
    }


    /**
     * 비밀키 객체를 생성하고 리턴합니다.
     */
    protected SecretKey engineGenerateKey() {
        if (random == null) {
            random = BaseSecureRandom.getDefault();
        }
        byte[] tmp = new byte[key_len];
        // Each 8-byte part comes from DESKeyGenerator, so every part has odd parity and passes
        // that weak-key check.
        DESKeyGenerator dkg = new DESKeyGenerator();

        dkg.engineInit(random);

        // key_len is 24 or 16, so this yields three or two 8-byte parts.
        for (int i = 0; i < key_len; i += 8) {
            SecretKey sk = dkg.engineGenerateKey();
            System.arraycopy(sk.getEncoded(), 0, tmp, i, 8);
        }
        return new RawSecretKey(tmp, "DESede");
    }


    /**
     * 이 키 생성기에 대한 랜덤 소스를 사용하여 키 크기와 함께 초기화합니다.
     * @param keysize 키의 크기 (비트 단위)
     * @param rand 랜덤 바이트의 소스
     */
    protected void engineInit(int keysize, SecureRandom rand) {
        random = rand;
        // Only 112 changes the length, to 16 bytes; other sizes leave key_len as it was, and a
        // later call never sets it back to 24.
        if (keysize == 112)
            key_len = 16;
    }


    /**
     * 이 키 생성기에 대한 랜덤 소스와 함께 초기화합니다.
     * @param rand 랜덤 바이트의 소스
     */
    protected void engineInit(SecureRandom rand) {
        random = rand;
    }


    /**
     * 이 키 생성기에 대한 매개변수 세트와 함께 초기화합니다.
     * @param params 알고리즘 특성 매개변수
     * @param rand 랜덤 바이트의 소스
     * @exception <CODE>InvalidAlgorithmParameterException</CODE>
     *    매개변수가 부적절하거나 지원되지 않는 경우
     */
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom rand)
        throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("매개변수는 필요하지 않습니다.");
    }
}
