package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * 대칭키를 생성하고, 대칭키의 동일성을 비교하여 대칭키의 복제 본을 반환할 수 있는 기능을 제공하는 클래스의 서비스 공급자 인터페이스(SPI)
 *
 */
public abstract class SecretKeyFactorySpi {

	/**
	 * 지정한 키스펙에 해당하는 대칭키를 반환하는 메소드
	 * 
	 * @param keySpec KeySpec
	 * @return 해당 대칭키
	 * @throws InvalidKeySpecException 유효하지 않는 키 스펙에 대한 예외
	 */
    protected abstract SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException;

    /**
     * 키스펙 정보를 반환하는 메소드
     *
     * @param key 대칭키
     * @param keySpec KeySpec
     * @return KeySpec 정보
     * @throws InvalidKeySpecException 유효하지 않는 키스펙에 대한 예외
     */
    protected abstract KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
            throws InvalidKeySpecException;

    /**
     * 대칭키를 다른 공급자로부터 획득한 동일성 있는 대칭키로 반환하는 메소드
     * 
     * @param key 대칭키
     * @return 대칭키
     * @throws InvalidKeyException 키에 대한 예외
     */
    protected abstract SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException;

}
