package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Provider;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 두 통신주체간 키 동기화를 하기 위한 함수를 제공하는 클래스
 * 
 */
public class KeyAgreement {

	/** KeyAgreement가 이미 초기화 되었는지 확인 */
    private boolean initialized = false;
    
    /** KeyAgreementSpi */
    private final KeyAgreementSpi spi_;
    
    /** 보안서비스 공급기관 */
    private final Provider provider_;
    
    /** 알고리즘 */
    private final String algorithm_;

    /**
     * KeyAgreementSpi를 상속한 보안서비스 공자 업체가 내부적으로 사용하는 생성자 
     *
     * @param keyAgreeSpi KeyAgreementSpi
     * @param provider 보안서비스 공급기관
     * @param algorithm 알고리즘
     */
    protected KeyAgreement(KeyAgreementSpi keyAgreeSpi, Provider provider,
            String algorithm) {
        // Stores the parts as given with no null checks. A null SPI shows up as a
        // NullPointerException on the first delegating call, not here.
        spi_ = keyAgreeSpi;
        provider_ = provider;
        algorithm_ = algorithm;
    }

    /**
     * 키 동기화 단계를 수행한다.
     *
     * @param key key
     * @param lastPhase lastPhase
     * @return Key
     * @throws InvalidKeyException 키 예외
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    public final Key doPhase(Key key, boolean lastPhase)
            throws InvalidKeyException, IllegalStateException {
        // Every phase and secret call checks initialized first. The SPI therefore never sees such a call
        // before one of the init methods has returned normally.
        if( !initialized ) {
            throw new IllegalStateException("KeyAgreement가 아직 초기화 되지 않았습니다.");
        }
        // Phase order, and when lastPhase may be true, are enforced by the SPI, not here. This
        // class only guards initialization.
        return spi_.engineDoPhase(key, lastPhase);
    }

    /**
     * 동기화 된 키를 생성한다.
     * 
     * @return 동기화 된 키
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    public final byte[] generateSecret() throws IllegalStateException {
        if( !initialized ) {
            throw new IllegalStateException("KeyAgreement가 아직 초기화 되지 않았습니다.");
        }
        return spi_.engineGenerateSecret();
    }

    /**
     * 동기화 된 키를 생성한다.
     *
     * @param sharedSecret sharedSecret
     * @param offset offset
     * @return 상태값
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     * @throws ShortBufferException 부족한 버퍼 예외
     */
    public final int generateSecret(byte[] sharedSecret, int offset)
            throws IllegalStateException, ShortBufferException {
        if( !initialized ) {
            throw new IllegalStateException("KeyAgreement가 아직 초기화 되지 않았습니다.");
        }
        // Buffer size and offset are checked by the SPI. A sharedSecret that is too small is
        // reported from there as ShortBufferException.
        return spi_.engineGenerateSecret(sharedSecret, offset);
    }

    /**
     * 지정한 알고리즘의 동기화 된 키를 생성한다.
     *
     * @param algorithm 알고리즘
     * @return SecretKey
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     * @throws NoSuchAlgorithmException 알고리즘이 존재하지 않는 예외
     * @throws InvalidKeyException 키 예외
     */
    public final SecretKey generateSecret(String algorithm)
            throws IllegalStateException, NoSuchAlgorithmException,
            InvalidKeyException {
        if( !initialized ) {
            throw new IllegalStateException("KeyAgreement가 아직 초기화 되지 않았습니다.");
        }
        return spi_.engineGenerateSecret(algorithm);
    }

    /**
     * 알고리즘명을 반환한다.
     *
     * @return 알고리즘명
     */
    public final String getAlgorithm() {
        return algorithm_;
    }

    /**
     * 해당 알고리즘을 사용하여 KeyAgreement 객체를 생성한다.
     * 
     * @param algorithm 알고리즘
     * @return KeyAgreemnet객체
     * @throws NoSuchAlgorithmException 알고리즘이 존재하지 않는 예외
     */
    public final static KeyAgreement getInstance(String algorithm)
            throws NoSuchAlgorithmException {
        try {
            // Passes null as the provider name, so NoSuchProviderException is not expected. If the
            // loader throws it anyway, the trace is printed and a RuntimeException takes its
            // place.
            return getInstance(algorithm, null);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("내부 오류 발생!");
    }

    /**
     * 해당 알고리즘을 사용하여 KeyAgreement 객체를 생성한다.
     * 지정한 보안서비스 공급자의 구현을 사용한다.
     *
     * @param algorithm 알고리즘
     * @param provider 보안서비스공급
     * @return KeyAgreemnet객체
     * @throws NoSuchAlgorithmException 알고리즘이 존재하지 않는 예외
     * @throws NoSuchProviderException 보안서비스공급이 존재하지 않는 예외
     */
    public final static KeyAgreement getInstance(String algorithm,
            String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        // "KeyAgreement" is the service type the loader looks up for this algorithm.
        CryptoClassLoader sti = new 
			CryptoClassLoader(algorithm, "KeyAgreement", provider);
        // A ClassCastException is thrown here if the loaded implementation does not extend
        // KeyAgreementSpi.
        KeyAgreementSpi kas = (KeyAgreementSpi) sti.getImplementation();
        return new KeyAgreement(kas, sti.getProvider(), algorithm);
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
     * 지정된 key를 이용하여 초기화한다.
     * 
     * @param key key
     * @throws InvalidKeyException 키  예외
     */
    public final void init(Key key) throws InvalidKeyException {
        // A null SecureRandom is passed. What the SPI does with null is up to the SPI.
        spi_.engineInit(key, null);
        // initialized is set only after engineInit returns, so a failed init leaves the previous state.
        // Once true, it is never cleared.
        initialized = true;
    }

    /**
     * 지정된 key와 난수 소스를 이용하여 초기화한다.
     *
     * @param key key
     * @param random SecureRandom
     * @throws InvalidKeyException 키 예외
     */
    public final void init(Key key, SecureRandom random)
            throws InvalidKeyException {
        spi_.engineInit(key, random);
        initialized = true;
    }

    /**
     * 지정된 key와 알고리즘 파라미터를 이용하여 초기화한다.
     *
     * @param key key
     * @param params params
     * @throws InvalidKeyException 키 예외
     * @throws InvalidAlgorithmParameterException 처리할 수 없는 알고리즘 예외
     */
    public final void init(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // A null SecureRandom goes with the parameters. This overload never uses the two-argument
        // engineInit.
        spi_.engineInit(key, params, null);
        initialized = true;
    }

    /**
     * 지정된 key와 알고리즘 파라미터, 난수 소스를 이용하여 초기화한다.
     *
     * @param key key
     * @param params params
     * @param random random
     * @throws InvalidKeyException 키 예외
     * @throws InvalidAlgorithmParameterException 처리할 수 없는 알고리즘 예외
     */
    public final void init(Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        spi_.engineInit(key, params, random);
        initialized = true;
    }

}
