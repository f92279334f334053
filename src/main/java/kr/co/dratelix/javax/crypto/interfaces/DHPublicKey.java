package kr.co.dratelix.javax.crypto.interfaces;

import java.math.BigInteger;

import kr.co.dratelix.security.PublicKey;

/**
 * 일정한 Parameter를 가지는 Diffie-Hellman 알고리즘에서 사용되는 공개키(public key)의 인터페이스
 */
public interface DHPublicKey extends DHKey, PublicKey {
	/**
	 * Public value y = g^x mod p, e.g. p=23, g=5, x=6 gives y=8.
	 */
	public BigInteger getY();
}
