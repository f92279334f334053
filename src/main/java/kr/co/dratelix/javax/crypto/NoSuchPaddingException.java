package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.GeneralSecurityException;

/**
 * 지원하지 않는 파딩을 요청할 경우 발생하는 예외
 *
 */
public class NoSuchPaddingException extends GeneralSecurityException {

	/** 시리얼 버전*/
    private static final long serialVersionUID = 3807859730426263826L;

    /**
     * NoSuchPaddingException
     */
    public NoSuchPaddingException() {
    }

    /**
     * NoSuchPaddingException
     * 
     * @param msg msg
     */
    public NoSuchPaddingException(String msg) {
        // The message goes to GeneralSecurityException as given. The empty constructor is the only
        // other way to build this exception.
        super(msg);
    }
}
