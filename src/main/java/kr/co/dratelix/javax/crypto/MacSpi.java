package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 메세지에 대한 MAC을 생성하는 클래스의 서비스 공급자 인터페이스(SPI)
 */
public abstract class MacSpi {

	/**
	 * MacSpi 복사
	 *
	 * @return MacSpi
	 * @throws CloneNotSupportedException 기본 구현은 복사를 지원하지 않는다
	 */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The default refuses copying. Mac.clone calls this only when the subclass implements
        // Cloneable. A subclass that wants copies must both implement Cloneable and override this
        // method, or Mac.clone still fails with this exception.
        throw new CloneNotSupportedException();
    }

    /**
     * MAC 연산을 수행한다.
     * 
     * @return MAC연산
     */
    protected abstract byte[] engineDoFinal();

    /**
     * MAC의 길이를 반환한다.
     * 
     * @return MAC의 길이
     */
    protected abstract int engineGetMacLength();

    /**
     * 지정된 key와 알고리즘 파라미터를 이용하여 초기화한다.
     *
     * @param key key
     * @param params 알고리즘 파라미터
     * @throws InvalidKeyException 키 예외
     * @throws InvalidAlgorithmParameterException 처리할수 없는 파라미터 예외
     */
    protected abstract void engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    /**
     * MAC 연산 상태를 재설정한다.
     */
    protected abstract void engineReset();
    /**
     * 지정된 바이트 배열을 업데이트 한다.
     *
     * @param input 바이트배열
     * @param offset 오프셋
     * @param len 길이
     */
    protected abstract void engineUpdate(byte[] input, int offset, int len);
    /**
     * 지정된 바이트를 업데이트 한다.
     *
     * @param input 바이트
     */
    protected abstract void engineUpdate(byte input);

}
