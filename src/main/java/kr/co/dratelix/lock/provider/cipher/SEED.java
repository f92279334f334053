package kr.co.dratelix.lock.provider.cipher;

import kr.co.dratelix.lock.provider.cipher.raw.RawSEED;

/**
 * SEED 알고리즘<br>
 * BlockCipher 와 RawSEED를 조합하여 만들어진다.
 *
 */
public class SEED extends BlockCipher {
    public SEED(){
        super(new RawSEED());
    }
}
