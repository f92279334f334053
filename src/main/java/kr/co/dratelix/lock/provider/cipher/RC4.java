package kr.co.dratelix.lock.provider.cipher;

import kr.co.dratelix.lock.provider.cipher.raw.RawRC4;

/**
 * RC4 알고리즘<br>
 * BlockCipher 와 RawRC4를 조합하여 만들어진다.
 *
 */
public class RC4 extends BlockCipher{
    public RC4(){
        super(new RawRC4());
    }
}
