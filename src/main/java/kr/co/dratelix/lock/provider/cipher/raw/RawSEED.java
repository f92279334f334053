/*
 * Adapts Bouncy Castle's SEED engine to the raw-cipher interface. init keys one engine per
 * direction together, so one instance can both encrypt and decrypt.
 */
package kr.co.dratelix.lock.provider.cipher.raw;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * SEED 원시 암호: 16 바이트 블록, 16 바이트 키
 */
public class RawSEED extends RawBCBlock {

    public RawSEED() {
        super(new SEEDEngine(), new SEEDEngine(), "SEED");
    }

    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException {
        // Needs a RAW key of exactly 16 bytes; params and random are ignored.
        init(new KeyParameter(rawKey(key, 16, 16)));
    }
}
