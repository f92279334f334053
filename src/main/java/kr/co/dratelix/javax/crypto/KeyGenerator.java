package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Provider;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 지정한 알고리즘에 대한 대칭키를 생성하는 클래스
 *
 */
public class KeyGenerator {

	/** KeyGeneratorSpi */
    private final KeyGeneratorSpi spi_;
    
    /** 보안서비스 공급자 */
    private final Provider provider_;
    
    /** 알고리즘 */
    private final String algorithm_;

    /**
     * KeyGeneratorSpi를 상속한 보안서비스 공자 업체가 내부적으로 사용하는 생성자  
     *
     * @param keyGenSpi KeyGeneratorSpi
     * @param provider 보안서비스 공급자
     * @param algorithm 알고리즘
     */
    protected KeyGenerator(KeyGeneratorSpi keyGenSpi, Provider provider,
            String algorithm) {
        spi_ = keyGenSpi;
        provider_ = provider;
        algorithm_ = algorithm;
    }

    /**
     * 대칭키를 생성해서 반환하는 메소드
     *
     * @return 대칭키
     */
    public final SecretKey generateKey() {
        // There is no initialization check here. Calling generateKey before any init relies on
        // whatever defaults the SPI has.
        return spi_.engineGenerateKey();
    }

    /**
     * 알고리즘명을 반환하는 메서드
     *
     * @return 알고리즘명
     */
    public final String getAlgorithm() {
        return algorithm_;
    }

    /**
     * 지정한 알고리즘에 대한 대칭키를 생성하는 KeyGenerator를 생성한다.
     *
     * @param algorithm 알고리즘
     * @return KeyGenerator
     * @throws NoSuchAlgorithmException 알고리즘이 존재하지 않는 예외
     */
    public final static KeyGenerator getInstance(String algorithm)
            throws NoSuchAlgorithmException {
        try {
            // Null provider name. A NoSuchProviderException reaching here is printed and replaced
            // by a RuntimeException.
            return getInstance(algorithm, null);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("내부 오류 발생!");
    }

    /**
     * 지정한 알고리즘에 대한 대칭키를 생성하는 KeyGenerator를 생성한다.
     * 지정한 보안서비스 공급자의 구현을 사용한다.
     * 
     * @param algorithm 알고리즘
     * @param provider 보안서비스 공급자
     * @return KeyGenerator
     * @throws NoSuchAlgorithmException 알고리즘이 존재하지 않는 예외
     * @throws NoSuchProviderException 보안서비스 공급자가 존자하지 않는 예외
     */
    public final static KeyGenerator getInstance(String algorithm
            , String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        // "KeyGenerator" is the service type. The loaded class must extend KeyGeneratorSpi, or the
        // cast below throws ClassCastException.
        CryptoClassLoader sti = new 
			CryptoClassLoader(algorithm, "KeyGenerator", provider);
        KeyGeneratorSpi kgs = (KeyGeneratorSpi) sti.getImplementation();
        return new KeyGenerator(kgs, sti.getProvider(), algorithm);
    }

    /**
     * 보안서비스 공급자를 반환하는 메서드
     * 
     * @return 보안서비스 공급자
     */
    public final Provider getProvider() {
        return provider_;
    }

    /**
     * 키의 크기를 지정해서 초기화하는 메소드
     *
     * @param keysize 키의 크기
     */
    public final void init(int keysize) {
        // Passes a null random source. Keysize limits are checked, if at all, by the SPI.
        spi_.engineInit(keysize, null);
    }

    /**
     * 키의 크기와 난수소스를 지정해서 초기화하는 메소드
     *
     * @param keysize 키의 크기
     * @param random 난수 소스
     */
    public final void init(int keysize, SecureRandom random) {
        spi_.engineInit(keysize, random);
    }

    /**
     * 난수소스를 초기화하는 메소드
     * 
     * @param random 난수 소스
     */
    public final void init(SecureRandom random) {
        spi_.engineInit(random);
    }

    /**
     * 알고리즘 매개변수를 지정해서 초기화하는 메소드
     * 
     * @param params 알고리즘 매개변수
     * @throws InvalidAlgorithmParameterException 처리되지 못한 알고리즘 예외
     */
    public final void init(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        // Same as init(params, null). Invalid parameters surface as
        // InvalidAlgorithmParameterException from the SPI.
        spi_.engineInit(params, null);
    }

    /**
     * 알고리즘 매개변수와 난수소스를 지정해서 초기화하는 메소드
     *
     * @param params 알고리즘 매개변수
     * @param random 난수소스
     * @throws InvalidAlgorithmParameterException 처리되지 못한 알고리즘 예외
     */
    public final void init(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        spi_.engineInit(params, random);
    }
}
