package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.KeyGeneratorSpi;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * SEED 알고리즘을 위한 키 생성기입니다.
 */
public class SEEDKeyGenerator extends KeyGeneratorSpi
{
    private SecureRandom rand_;

    public SEEDKeyGenerator() {
        rand_ = new SecureRandom();
    }

    /**
     * 비밀키 객체를 생성하고 리턴합니다.
     */
    protected SecretKey engineGenerateKey() {
        // Any 16 random bytes are used as is; unlike the DES generator, there is no parity
        // adjustment or weak-key check.
        byte[] tmp = new byte[SEEDKeySpec.SEED_KEY_LEN];

        rand_.nextBytes(tmp);

        return new SEEDKey(tmp);
    }


    /**
     * 이 키 생성기에 대한 랜덤 소스를 사용하여 키 크기와 함께 초기화합니다.
     * @param keysize 키의 크기 (비트 단위)
     * @param random 랜덤 바이트의 소스
     */
    protected void engineInit(int keysize, SecureRandom random) {
        // keysize is in bits, so only 128 is accepted; anything else throws and leaves the random
        // source unchanged.
        if (keysize == SEEDKeySpec.SEED_KEY_LEN * 8) {
            engineInit(random);
        }
        else {
            throw new RuntimeException("이 알고리즘은 " + keysize + " 비트 키 크기를 지원하지 않습니다.");
        }
    }


    /**
     * 이 키 생성기에 대한 랜덤 소스와 함께 초기화합니다.
     * @param random 랜덤 바이트의 소스
     */
    protected void engineInit(SecureRandom random) {
        // The source is stored as given; engineGenerateKey has no fallback if it is null.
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
}
