package kr.co.dratelix.lock.provider.rsa;

import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.provider.md.MD2;

/**
 * RSA PKCS #1 v1.5 서명 알고리즘 중에서 MD2 해쉬를 사용하는 것을 제공합니다.
 */
public class MD2withRSA extends RSASignature {

	public MD2withRSA() {
		super(AlgorithmID.md2);
		hash = new MD2();
	}
}
