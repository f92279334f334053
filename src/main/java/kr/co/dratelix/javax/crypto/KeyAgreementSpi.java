package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 두 통신주체간 키 동기화를 하기 위한 함수를 제공하는 클래스의 서비스 공급자 인터페이스(SPI)
 */
public abstract class KeyAgreementSpi {

	/**
	 * 키 동기화 단계를 수행한다.
	 * @param key key
	 * @param lastPhase lastPhase
	 * @return Key
	 * @throws InvalidKeyException 키 예외
	 * @throws IllegalStateException 초기화되지 않은 상태 예외
	 */
    protected abstract Key engineDoPhase(Key key, boolean lastPhase)
            throws InvalidKeyException, IllegalStateException;

    /**
     * 서버와 클라이언트의 키를 동기화 한다.
     * @return 키 정보
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    protected abstract byte[] engineGenerateSecret()
            throws IllegalStateException;

    /**
     * 서버와 클라이언트의 키를 동기화 한다.
     *
     * @param sharedSecret sharedSecret
     * @param offset offset
     * @return 상태값
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     * @throws ShortBufferException 부족한 버퍼 예외
     */
    protected abstract int engineGenerateSecret(byte[] sharedSecret
            , int offset) throws IllegalStateException, ShortBufferException;

    /**
     * 서버와 클라이언트의 키를 동기화 한다.
     *
     * @param algorithm 알고리즘
     * @return SecretKey
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     * @throws NoSuchAlgorithmException 알고리즘이 존재하지 않는 예외
     * @throws InvalidKeyException 키 예외
     */
    protected abstract SecretKey engineGenerateSecret(String algorithm)
            throws IllegalStateException, NoSuchAlgorithmException,
            InvalidKeyException;

    /**
     * key정보를 초기화한다.
     *
     * @param key key
     * @param random SecureRandom
     * @throws InvalidKeyException 키 예외
     */
    protected abstract void engineInit(Key key, SecureRandom random)
            throws InvalidKeyException;

    /**
     * key정보를 초기화하고 AlgorithmParameterSpec을 처리한다.
     * SecureRandom을 인자를 추가한 메소드
     *
     * @param key key
     * @param params params
     * @param random SecureRandom
     * @throws InvalidKeyException 키 예외
     * @throws InvalidAlgorithmParameterException 처리할 수 없는 알고리즘 예외
     */
    protected abstract void engineInit(Key key, AlgorithmParameterSpec params
            , SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException;

}
