package kr.co.dratelix.lock.provider.rsa;

import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.provider.md.MD5;

/**
 * RSA PKCS #1 v1.5 서명 알고리즘 중에서 MD5 해쉬를 사용하는 것을 제공합니다.
 */
public class MD5withRSA extends RSASignature {

	public MD5withRSA() {
		super(AlgorithmID.md5);
		hash = new MD5();
	}
}
