package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 지정한 알고리즘에 대한 대칭키를 생성하는 클래스의 서비스 공급자 인터페이스(SPI)
 *
 */
public abstract class KeyGeneratorSpi {

    /**
     * 지정한 알고리즘의 대칭키를 생성한다.
     *
     * @return 대칭키
     */
    protected abstract SecretKey engineGenerateKey();

    /**
     * 키의 크기를 지정해서 난수소스를 초기화한다.
     *
     * @param keysize 키의 크기
     * @param random 난수소스
     */
    protected abstract void engineInit(int keysize, SecureRandom random);
    
    /**
     * 난수소스를 초기화한다.
     * 
     * @param random 난수소스
     */
    protected abstract void engineInit(SecureRandom random);

    /**
     * 파마리터를 지정해서 난수소스를 초기화한다.
     *
     * @param params 파마리터
     * @param random 난수 소스
     * @throws InvalidAlgorithmParameterException 처리할 수 없는 파라미터 예외
     */
    protected abstract void engineInit(AlgorithmParameterSpec params
            , SecureRandom random) throws InvalidAlgorithmParameterException;
}
