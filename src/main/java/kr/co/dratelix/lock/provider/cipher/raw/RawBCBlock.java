package kr.co.dratelix.lock.provider.cipher.raw;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;

/**
 * Bouncy Castle의 경량 블록 암호 엔진을 ECB 원시 암호로 맞춘다. 암호화용과 복호화용 엔진을 함께
 * 초기화하므로 어느 방향으로 초기화했든 두 방향을 모두 쓸 수 있다 (CFB/OFB는 복호화에도 encrypt를
 * 부른다).
 */
abstract class RawBCBlock extends RawCipher {

    private final BlockCipher enc, dec;
    private final String name;

    RawBCBlock(BlockCipher enc, BlockCipher dec, String name) {
        this.enc = enc;
        this.dec = dec;
        this.name = name;
    }

    void init(CipherParameters params) {
        enc.init(true, params);
        dec.init(false, params);
    }

    public void encrypt(byte[] in, int inOff, int len, byte[] out, int outOff) {
        enc.processBlock(in, inOff, out, outOff);
    }

    public void decrypt(byte[] in, int inOff, int len, byte[] out, int outOff) {
        dec.processBlock(in, inOff, out, outOff);
    }

    public byte[] engineGetIV() {
        return null;
    }

    public int getBlockSize() {
        return enc.getBlockSize();
    }

    public String getName() {
        return name;
    }

    public boolean setMode(int mode, int param) {
        rmode = mode == 1 ? 1 : 0;
        return mode == 1;
    }
}
