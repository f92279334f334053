package kr.co.dratelix.lock.x509;

import kr.co.dratelix.lock.asn1.ObjectID;

/**
 * x.509 확장자의 초기화 과정에서 발생한 예외를 처리합니다.
 * 
 * @see		X509Extensions
 */
public class X509ExtensionInitException extends X509ExtensionException {
	/**
	 * Keeps the failing extension's identifier and criticality, so a caller can tell a failure in
	 * a critical extension from one in a non-critical extension.
	 */
	private static final long serialVersionUID = -4904714173434019241L;

	private ObjectID oid;
	private boolean isCritical;

	/**
	 * x509 확장자 초기화 과정에서 예외 발생시 확장자 정보를 전달하기 위한 생성자입니다.
	 * 
	 * @param extension 확장자의 객체 식별자
	 * @param critical 치명적 확장자 여부
	 * @param message 오류 메세지
	 */
	public X509ExtensionInitException(ObjectID extension,
			boolean critical, String message) {
		super(message);

		oid = extension;
		isCritical = critical;
	}

	/**
	 * 오류를 유발한 확장자의 객체 식별자를 반환합니다.
	 * 
	 * @return 예외 발생 확장자의 객체 식별자
	 * @see		#isCriticalExtension
	 */
	public ObjectID getExtensionID() {
		return oid;
	}

	/**
	 * 오류를 유발한 확장자의 치명적 유무를 검사합니다.
	 * 
	 * @return	치명적 확장자인 경우 true/아닌 경우 false
	 * @see		#getExtensionID
	 */
	public boolean isCriticalExtension() {
		return isCritical;
	}

}
