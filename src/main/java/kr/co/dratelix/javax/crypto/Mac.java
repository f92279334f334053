package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Provider;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 메세지에 대한 MAC을 생성한다.
 *
 */
public class Mac implements Cloneable {

	/** 초기화 여부 */
    private boolean initialized_;
    
    /** MacSpi */
    private MacSpi spi_;
    
    /** 보안서비스 공급기관 */
    private Provider provider_;
    
    /** 알고리즘 */
    private String algorithm_;

    /**
     * MacSpi를 상속한 보안서비스 공자 업체가 내부적으로 사용하는 생성자 
     *
     * @param macSpi MacSpi
     * @param provider 보안서비스 공급기관
     * @param algorithm 알고리즘
     */
    protected Mac(MacSpi macSpi, Provider provider, String algorithm) {
        spi_ = macSpi;
        provider_ = provider;
        algorithm_ = algorithm;
        initialized_ = false;
    }

    /**
     * Mac객체를 복사하는 메소드
     *
     * @return Mac 객체
     * @throws CloneNotSupportedException 해당 객체 복사가 되지 않을때 발생하는 예외
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {

        // The SPI is copied only if it implements Cloneable. MacSpi's own clone always throws, so
        // the SPI class must also override clone. The copy gets the same provider and algorithm.
        if (spi_ instanceof Cloneable) {
            MacSpi clone_spi = (MacSpi) spi_.clone();
            Mac clone = new Mac(clone_spi, provider_, algorithm_);
            clone.initialized_ = initialized_;
            return clone;
        }
        else {
            throw new CloneNotSupportedException();
        }
    }

    /**
     * Mac 연산을 마무리하고 결과를 반환한다.
     *
     * @return MAC 값
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    public final byte[] doFinal() throws IllegalStateException {
        if (!initialized_) {
            throw new IllegalStateException("MAC이 아직 초기화 되지 않았습니다.");
        }
        return spi_.engineDoFinal();
    }

    /**
     * 바이트배열에 대해 Mac 연산을 수행한다.
     *
     * @param input 바이트배열
     * @return MAC 값
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    public final byte[] doFinal(byte[] input) throws IllegalStateException {
        if (!initialized_) {
            throw new IllegalStateException("MAC이 아직 초기화 되지 않았습니다.");
        }
        // input must not be null, because input.length throws NullPointerException before the SPI
        // is reached. The whole array is fed in before finishing.
        spi_.engineUpdate(input, 0, input.length);
        return spi_.engineDoFinal();
    }

    /**
     * Mac 연산을 마무리하고 결과를 지정한 바이트배열에 복사한다.
     * 
     * @param output 바이트 배열
     * @param outOffset 오프셋
     * @throws ShortBufferException 부족한 버퍼 예외
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    public final void doFinal(byte[] output, int outOffset)
            throws ShortBufferException, IllegalStateException {
        if (!initialized_) {
            throw new IllegalStateException("MAC이 아직 초기화 되지 않았습니다.");
        }
        // engineDoFinal runs before the copy, so the SPI has finished its computation even when
        // the copy then fails.
        byte[] result = spi_.engineDoFinal();
        try {
            // Any copy failure (null output, negative offset or too little room) becomes
            // ShortBufferException. Example: a 20-byte result at outOffset 15 needs an output
            // length of at least 35.
            System.arraycopy(result, 0, output, outOffset, result.length);
        }
        catch (Exception e) {
            throw new ShortBufferException(e.toString());
        }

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
     * 지정된 알고리즘으로 Mac 객체를 생성한다.
     *
     * @param algorithm 알고리즘
     * @return Mac객체
     * @throws NoSuchAlgorithmException 알고리즘이 존재하지 않는 예외
     */
    public final static Mac getInstance(String algorithm)
            throws NoSuchAlgorithmException {
        try {
            return getInstance(algorithm, null);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("내부 오류 발생!");
    }

    /**
     * 지정된 알고리즘으로 Mac 객체를 생성한다.
     * 지정한 보안서비스 공급기관의 구현을 사용한다.
     *
     * @param algorithm 알고리즘
     * @param provider 보안서비스 공급기관
     * @return Mac객체
     * @throws NoSuchAlgorithmException 알고리즘이 존재하지 않는 예외
     * @throws NoSuchProviderException 보안서비스 공급기관이 존재하지 않는 예외
     */
    public final static Mac getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        CryptoClassLoader sti = new 
			CryptoClassLoader(algorithm, "Mac", provider);
        MacSpi mspi = (MacSpi) sti.getImplementation();
        return new Mac(mspi, sti.getProvider(), algorithm);
    }

    /**
     * Mac의 길이를 반환한다.
     * 
     * @return Mac의 길이
     */
    public final int getMacLength() {
        // Needs no initialization; the length comes straight from the SPI.
        return spi_.engineGetMacLength();
    }

    /**
     * 보안서비스 공급기관을 반환한다.
     *
     * @return 보안서비스 공급기관
     */
    public final Provider getProvider() {
        return provider_;
    }

    /**
     * 지정된 key를 이용하여 초기화한다.
     *
     * @param key key
     * @throws InvalidKeyException 키 예외
     */
    public final void init(Key key) throws InvalidKeyException {
        try {
            // MacSpi has only the two-argument engineInit, so null params mean no parameters. An
            // SPI that insists on parameters throws InvalidAlgorithmParameterException, which is
            // reported as InvalidKeyException to fit this method's signature.
            spi_.engineInit(key, null);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException("현재 Mac에는 AlgorithmParameterSpec이 필요합니다.");
        }
        // Set only after engineInit succeeds, so a failed init leaves initialized_ as it was.
        initialized_ = true;
    }

    /**
     * 지정된 key와 알고리즘 파라미터를 이용하여 초기화한다.
     *
     * @param key key
     * @param params 알고리즘 파라미터
     * @throws InvalidKeyException 키 예외
     * @throws InvalidAlgorithmParameterException 처리되지 않는 알고리즘 파라미터 예외
     */
    public final void init(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi_.engineInit(key, params);
        initialized_ = true;
    }

    /**
     * Mac 연산 상태를 재설정한다.
     */
    public final void reset() {
        // reset has no initialization check and leaves initialized_ unchanged, so update and
        // doFinal stay allowed after a reset.
        spi_.engineReset();
    }

    /**
     * 바이트배열을 업데이트 한다.
     *
     * @param input 바이트 배열
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    public final void update(byte[] input) throws IllegalStateException {
    	if (!initialized_) {
            throw new IllegalStateException("MAC이 아직 초기화 되지 않았습니다.");
    	}
    	// Same null rule as doFinal(byte[]): a null input throws NullPointerException.
    	spi_.engineUpdate(input, 0, input.length);
    }

    /**
     * 바이트배열을 업데이트 한다.
     *
     * @param input 바이트 배열
     * @param offset 오프셋
     * @param len 길이
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    public final void update(byte[] input, int offset, int len)
            throws IllegalStateException {
    	if (!initialized_) {
    		throw new IllegalStateException("MAC이 아직 초기화 되지 않았습니다.");
    	}
    	// offset and len are passed on unchecked; bounds are left to the SPI.
    	spi_.engineUpdate(input, offset, len);
    }

    /**
     * 바이트를 업데이트 한다.
     *
     * @param input 바이트
     * @throws IllegalStateException 초기화되지 않은 상태 예외
     */
    public final void update(byte input) throws IllegalStateException {
    	if (!initialized_) {
    		throw new IllegalStateException("MAC이 아직 초기화 되지 않았습니다.");
    	}
    	spi_.engineUpdate(input);
    }

}
