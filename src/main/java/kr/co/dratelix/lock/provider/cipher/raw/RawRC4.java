/*
 * Wraps Bouncy Castle's RC4 engine as a stream cipher with block size 1, so any length is
 * processed. encrypt and decrypt apply the same keystream XOR to one engine, so the keystream
 * keeps advancing across calls in either direction. engineInit rekeys the engine.
 */
package kr.co.dratelix.lock.provider.cipher.raw;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * RC4 스트림 암호: 블록 크기 1, 1~256 바이트 키. 키 스트림은 호출 사이에 이어진다.
 */
public class RawRC4 extends RawCipher {

    private final RC4Engine engine = new RC4Engine();

    public void encrypt(byte[] in, int inOff, int len, byte[] out, int outOff) {
        engine.processBytes(in, inOff, len, out, outOff);
    }

    public void decrypt(byte[] in, int inOff, int len, byte[] out, int outOff) {
        engine.processBytes(in, inOff, len, out, outOff);
    }

    public byte[] engineGetIV() {
        return null;
    }

    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException {
        // Always initialized for encryption whatever opmode is, because RC4 decrypts with the same
        // XOR. params and random are ignored.
        engine.init(true, new KeyParameter(rawKey(key, 1, 256)));
    }

    public int getBlockSize() {
        return 1;
    }

    public String getName() {
        return "RC4";
    }

    public boolean setMode(int mode, int param) {
        // Only mode 1 is accepted; any other mode gets false.
        rmode = mode == 1 ? 1 : 0;
        return mode == 1;
    }
}
