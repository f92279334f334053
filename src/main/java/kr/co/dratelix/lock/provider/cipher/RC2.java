package kr.co.dratelix.lock.provider.cipher;

import kr.co.dratelix.lock.provider.cipher.raw.RawRC2;

/**
 * RC2 알고리즘<br>
 * BlockCipher 와 RawRC2를 조합하여 만들어진다.
 *
 */
public class RC2 extends BlockCipher {
	
	public RC2() {
		super(new RawRC2());
	}
}
