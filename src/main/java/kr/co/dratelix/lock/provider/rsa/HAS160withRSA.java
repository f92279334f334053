package kr.co.dratelix.lock.provider.rsa;

import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.provider.md.HAS160;

/**
 * RSA PKCS #1 v1.5 서명 알고리즘 중에서 HAS-160 해쉬를 사용하는 것을 제공합니다.
 */
public class HAS160withRSA extends RSASignature {

	public HAS160withRSA() {
		super(AlgorithmID.has160);
		hash = new HAS160();
	}
}
