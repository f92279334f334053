package kr.co.dratelix.javax.crypto.interfaces;

import java.math.BigInteger;

import kr.co.dratelix.security.PrivateKey;

/**
 * 일정한 Parameter를 가지는 Diffie-Hellman 알고리즘에서 사용되는 개인키(private key)의 인터페이스
 */
public interface DHPrivateKey extends DHKey, PrivateKey {
	/**
	 * Private exponent x; the matching public value is y = g^x mod p.
	 */
	public BigInteger getX();
}
