package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.GeneralSecurityException;

/**
 * 패딩 값이 올바르지 않을 때 특정 암호 작업에서 발생하는 예외입니다.
 * 
 */
public class BadPaddingException extends GeneralSecurityException {

	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = -5005846315804023504L;

	/**
	 * 메시지 없이 이 클래스의 새 인스턴스를 생성합니다.
	 */
	public BadPaddingException() {
		
	}

	/**
	 * 지정된 String을 사용하여 이 클래스의 새 인스턴스를 생성하고, 이는 이 인스턴스 상세를 묘사하기 위해, getMessage에 반환됩니다.
	 * @param msg 이 클래스의 해당 인스턴스의 상세를 설명할 수 있는 String
	 */
	public BadPaddingException(String msg) {
		// The message is passed unchanged to GeneralSecurityException, which holds it for
		// getMessage.
		super(msg);
	}

}
