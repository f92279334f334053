package kr.co.dratelix.lock.x509;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ObjectID;

/**
 * X.509 v3 확장형의 기본 클래스이다.
 */
public abstract class X509BasicExtension {

	/**	확장형에 대한 critical 플래그 */
	protected boolean critical = false;

	/**
	 * 확장형의 이름을 반환한다.
	 * @return 확장형의 이름
	 */
	public String getName(){
		// This depends on the subclass's getOID. UnknownExtension overrides it to return its
		// identifier string instead.
		return getOID().getName();
	}

	/**
	 * <code>X509Extension</code>의 Object ID를 반환한다.
	 * @return X509Extension의 Object ID
	 */
	public abstract ObjectID getOID();

	/**
	 * hash code값을 반환한다.
	 */
	public abstract int hashCode();

	/**
	 * ASN.1 포맷의 형식으로 이루어진 개체를 사용하여 확장형을 초기화한다.
	 * @param asn1 ASN.1 형식의 확장형
	 * @throws X509ExtensionException 확장형을 생성하는 중 오류가 발생할 경우
	 */
	public abstract void init(ASN1 asn1) throws X509ExtensionException;

	/**
	 * 확장형이 critical한지를 반환한다.
	 * @return critical 플래그 값.
	 */
	public boolean isCritical(){
		// critical starts false, and nothing in this class changes it except setCritical, so a
		// decoder must set it separately.
		return this.critical;
	}

	/**
	 * critical 플래그를 설정한다.
	 */
	public void setCritical(boolean cr) {
		this.critical = cr;
	}

	/**
	 * ASN.1 형식으로 확장형을 반환한다.
	 * @return ASN.1 형식의 확장형
	 * @throws X509ExtensionException 확장형 생성 중 오류가 발생하였을 경우
	 */
	public abstract ASN1 toASN1() throws X509ExtensionException;
}
