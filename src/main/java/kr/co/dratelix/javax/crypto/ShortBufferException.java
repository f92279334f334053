package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.GeneralSecurityException;

/**
 * 충분하지 않은 버퍼가 요청될때 발생하는 예외
 *
 */
public class ShortBufferException extends GeneralSecurityException {

	/** 시리얼 버전 */
    private static final long serialVersionUID = 9066015517206857116L;

    /**
     * ShortBufferException
     */
    public ShortBufferException() {
    }

    /**
     * ShortBufferException
     * @param msg msg
     */
    public ShortBufferException(String msg) {
        // Mac.doFinal(byte[], int) builds this message from the caught copy exception's toString.
        super(msg);
    }
}
