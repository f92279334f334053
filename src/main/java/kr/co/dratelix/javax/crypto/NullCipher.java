package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;

/**
 * 암호화 변환을 구하기 위한 메서드를 제공하며, 데이터를 평문으로 반환하는 클래스
 *
 */
public class NullCipher extends Cipher {

	/** NullCipherSpi를 사용하는 생성자 */
    public NullCipher() {
        // Passes null for provider and algorithm; only the NullCipherSpi is supplied.
        super(new NullCipherSpi(), null, null);
        // Initialised at once: the identity transform needs no key.
        try {
            init(ENCRYPT_MODE, (Key) null);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

}
