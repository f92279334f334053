package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.GeneralSecurityException;

/**
 * 설정된 pad가 필요하고 블록의 전체 길이가 cipher의 블록 크기의 배수가 아닌 데이터의 블록이 암호화 또는 암호 해독되는 경우에 발생하는 예외입니다.
 * 
 */
public class IllegalBlockSizeException extends GeneralSecurityException {
	
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 5976828129672398214L;

	/**
	 * 메시지 없이 이 클래스의 새 인스턴스를 생성합니다.
	 */
	public IllegalBlockSizeException() {
		
	}

	/**
	 * 지정된 String을 사용하여 이 클래스의 새 인스턴스를 생성하고, 이는 이 인스턴스 상세를 묘사하기 위해, getMessage에 반환됩니다.
	 * @param msg 이 클래스의 해당 인스턴스의 상세를 설명할 수 있는 String
	 */
	public IllegalBlockSizeException(String msg) {
		// The message is passed to GeneralSecurityException and is later returned by getMessage.
		super(msg);
	}

}
