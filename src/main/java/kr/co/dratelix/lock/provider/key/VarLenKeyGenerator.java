/*
 * Base for generators of keys whose bit length may vary within a range set by the subclass
 * constructor. An init call picks the length and random source. engineGenerateKey then fills a
 * byte array with random bytes and wraps it as a RawSecretKey named by the subclass, using the
 * default random source when none was given.
 */
package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.KeyGeneratorSpi;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 길이가 가변인 키를 생성하기 위한 키 생성기에 대한 범용 추상 클래스입니다.
 */
public abstract class VarLenKeyGenerator extends KeyGeneratorSpi
{
    private String algorithm;
    private int min;
    private int max;
    private int def;

    private SecureRandom sr;
    private int keylen;


    protected VarLenKeyGenerator(String algName, int minSize, int maxSize, int defaultSize) {
        algorithm = algName;
        min = minSize;
        max = maxSize;
        def = defaultSize;
        keylen = defaultSize;
    }


    public SecretKey engineGenerateKey() {
        if (sr == null) {
            sr = BaseSecureRandom.getDefault();
        }
        // keylen is in bits and rounds up to whole bytes, for example 100 bits gives 13 bytes;
        // before any init keylen is the default size.
        byte[] rbytes = new byte[(keylen + 7) / 8];
        sr.nextBytes(rbytes);

        return new RawSecretKey(rbytes, algorithm);
    }


    public void engineInit(int keysize, SecureRandom random) {
        // Out-of-range sizes fall back to the default rather than failing. With min 40 and max
        // 128, a request for 256 bits gets the default length.
        if ((keysize < min) || (keysize > max)) {
            keylen = def;
        }
        else {
            keylen = keysize;
        }
		sr = random;
    }


    public void engineInit(SecureRandom random) {
        // -1 selects the default length whenever the minimum is above -1.
        engineInit(-1, random);
    }


    public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        // Only a null spec is accepted, and it behaves like an init with just the random source.
        if (params != null) {
            throw new InvalidAlgorithmParameterException("매개변수는 필요하지 않습니다.");
        }
        engineInit(random);
    }
}
