package kr.co.dratelix.lock.x509;

import kr.co.dratelix.security.GeneralSecurityException;

/**
 * X.509 확장자 관련 예외에 대해 처리하는 클래스입니다.<p>
 *
 * @see		X509BasicExtension
 * @see		X509Extensions
 */
public class X509ExtensionException extends GeneralSecurityException {
	private static final long serialVersionUID = 1979934512830038433L;

	/**
	 * Used when an extension cannot be added, encoded or read.
	 */
	public X509ExtensionException() {
		super();
	}

	/**
	 * X.509 확장자 관련 예외 처리시 메시지를 지정하기 위한 생성자입니다.<p>
	 *
	 * @param message 오류 메시지
	 */
	public X509ExtensionException(String message) {
		super(message);
	}

}
