package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Provider;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * 대칭키를 생성하고, 대칭키의 동일성을 비교하여 대칭키의 복제 본을 반환할 수 있는 기능을 제공하는 클래스
 *
 */
public class SecretKeyFactory {

	/** 대칭키 생성클래스 */
    private final SecretKeyFactorySpi spi_;
    
    /** 보안 서비스 공급기관 */
    private final Provider provider_;
    
    /** 알고리즘 */
    private final String algorithm_;

    /**
     * SecretKeyFactorySpi를 상속받는 보안서비스 공급자 생성자
     *
     * @param keyFacSpi SecretKeyFactorySpi
     * @param provider 보안서비스 공급기관
     * @param algorithm 알고리즘
     */
    protected SecretKeyFactory(SecretKeyFactorySpi keyFacSpi,
            Provider provider, String algorithm) {
        // Parts are stored as given. Subclasses can pass their own SPI here instead of going
        // through getInstance.
        spi_ = keyFacSpi;
        provider_ = provider;
        algorithm_ = algorithm;
    }

    /**
     * 지정한 키스펙에 해당하는 대칭키를 반환하는 메소드
     * 
     * @param keySpec KeySpec
     * @return 해당 대칭키
     * @throws InvalidKeySpecException 유효하지 않는 키 스펙 예외
     */
    public final SecretKey generateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        // No state is kept between calls, so generateSecret, getKeySpec and translateKey may be
        // called in any order.
        return spi_.engineGenerateSecret(keySpec);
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
     * 지정한 알고리즘에 해당하는 SecretKeyFactory를 반환하는 메소드
     *
     * @param algorithm 알고리즘
     * @return SecretKeyFactory
     * @throws NoSuchAlgorithmException 알고리즘이 없을때 발생하는 예외
     */
    public final static SecretKeyFactory getInstance(String algorithm)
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
     * 지정한 알고리즘에 해당하는 SecretKeyFactory를 반환하는 메소드
     * 지정한 보안서비스 공급기관의 구현을 사용한다.
     * 
     * @param algorithm 알고리즘
     * @param provider 보안서비스 공급기관
     * @return SecretKeyFactory
     * @throws NoSuchAlgorithmException 알고리즘이 없어 발생하는 예외
     * @throws NoSuchProviderException 보안서비스 공급기관이 없을때 발생되는 예외
     */
    public final static SecretKeyFactory getInstance(String algorithm
            , String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        // "SecretKeyFactory" is the service type. The class found must extend SecretKeyFactorySpi,
        // or the cast throws ClassCastException.
        CryptoClassLoader sti = new 
			CryptoClassLoader(algorithm, "SecretKeyFactory", provider);
        SecretKeyFactorySpi skfs = (SecretKeyFactorySpi) sti
                .getImplementation();
        return new SecretKeyFactory(skfs, sti.getProvider(), algorithm);
    }

    /**
     * 키스펙 정보를 반환하는 메소드
     *
     * @param key 대칭키
     * @param keySpec KeySpec
     * @return KeySpec 정보
     * @throws InvalidKeySpecException 유효하지 않는 키 스펙에 대한 예외
     */
    public final KeySpec getKeySpec(SecretKey key, Class keySpec)
            throws InvalidKeySpecException {
        // keySpec is a raw Class naming the wanted spec type. Which types are accepted is decided
        // by the SPI.
        return spi_.engineGetKeySpec(key, keySpec);
    }

    /**
     * 보안 서비스 공급기관을 반환하는 메소드
     *
     * @return 보안서비스 공급기관
     */
    public final Provider getProvider() {
        return provider_;
    }

    /**
     * 대칭키를 다른 공급자로부터 획득한 동일성 있는 대칭키로 반환하는 메소드
     * 
     * @param key 대칭키
     * @return 대칭키
     * @throws InvalidKeyException 키에 대한 예외
     */
    public final SecretKey translateKey(SecretKey key) throws InvalidKeyException {
        // Key checks belong to the SPI; an unusable key comes back as InvalidKeyException.
        return spi_.engineTranslateKey(key);
    }

}
