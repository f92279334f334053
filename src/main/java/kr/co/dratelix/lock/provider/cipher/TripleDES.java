package kr.co.dratelix.lock.provider.cipher;

import kr.co.dratelix.lock.provider.cipher.raw.RawTripleDES;

/**
 * 트리플 DES 알고리즘<br>
 * BlockCipher 와 RawTripleDES를 조합하여 만들어진다.
 *
 */
public class TripleDES extends BlockCipher{
	/**
	 * 객체를 생성합니다.
	 */
    public TripleDES(){
        super(new RawTripleDES());
    }
}
