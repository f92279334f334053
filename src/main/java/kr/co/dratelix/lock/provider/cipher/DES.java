package kr.co.dratelix.lock.provider.cipher;

import kr.co.dratelix.lock.provider.cipher.raw.RawDES;

/**
 * DES 알고리즘<br>
 * BlockCipher 와 RawDES를 조합하여 만들어진다.
 *
 */
public class DES extends BlockCipher {
    public DES() {
        super(new RawDES());
    }
}
