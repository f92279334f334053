package kr.co.dratelix.lock.provider.cipher.raw;

import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

import kr.co.dratelix.javax.crypto.spec.RC2ParameterSpec;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * RC2 원시 암호: 8 바이트 블록, 1~128 바이트 키. 유효 키 비트 수는 RC2ParameterSpec이 주면 그 값,
 * 아니면 키 길이 × 8 (최대 1024).
 */
public class RawRC2 extends RawBCBlock {

    public RawRC2() {
        super(new RC2Engine(), new RC2Engine(), "RC2");
    }

    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException {
        byte[] k = rawKey(key, 1, 128);
        int bits = params instanceof RC2ParameterSpec ? ((RC2ParameterSpec) params).getEffectiveKeyBits()
                : Math.min(k.length * 8, 1024);
        init(new RC2Parameters(k, bits));
    }
}
