package kr.co.dratelix.lock.provider.rsa;

import java.math.BigInteger;

/**
 * RSA 키를 나타내는 인터페이스입니다.
 */
public interface RSAKey {

	/**
	 * RSA 키의 법(modulus)을 구합니다.
	 *
	 * @return	RSA 키의 법(modulus)
	 */
	BigInteger getModulus();
	
	/**
	 * RSA 심볼을 사용하여 암호화 알고리즘을 수행 합니다.
	 *
	 * @param	msg BigInteger 값
	 * @return	RSA 암호화, 복호화된 결과
	 */
	BigInteger crypt(BigInteger msg);
}
