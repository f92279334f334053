package kr.co.dratelix.javax.crypto.interfaces;

import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman 알고리즘에서 사용되는 키들의 공통 인터페이스 
 */
public interface DHKey {
	/**
	 * Group parameters p and g; both keys in one exchange must share them.
	 */
	public DHParameterSpec getParams();
}
