/*
 * Implements a cipher engine that passes bytes through unchanged. Both doFinal forms delegate to
 * the matching update form, and no bytes are buffered between calls. The init, mode and padding
 * methods accept anything and store nothing, so any key or mode gives the same output.
 */
package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * NullCipher의 구현: 입력을 그대로 출력하는 항등 변환 (블록 크기 1, 키 불필요)
 *
 */
class NullCipherSpi extends CipherSpi {

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
        return engineUpdate(input, inputOffset, inputLen);
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output,
            int outputOffset) throws ShortBufferException {
        return engineUpdate(input, inputOffset, inputLen, output, outputOffset);
    }

    protected int engineGetBlockSize() {
        // With a block size of 1, any input length fits without padding, which is why
        // engineGetOutputSize returns inputLen unchanged.
        return 1;
    }

    protected byte[] engineGetIV() {
        return null;
    }

    protected int engineGetOutputSize(int inputLen) {
        return inputLen;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) {
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) {
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) {
    }

    protected void engineSetMode(String mode) {
    }

    protected void engineSetPadding(String padding) {
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        byte[] out = new byte[inputLen];
        // The guard lets a zero length return an empty array without touching input, so even a
        // null input does not fail.
        if (inputLen > 0)
            System.arraycopy(input, inputOffset, out, 0, inputLen);
        return out;
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output,
            int outputOffset) throws ShortBufferException {
        // Space is checked before copying, so output stays untouched on failure: with length 10,
        // offset 4 and inputLen 7, 6 < 7 throws.
        if (output.length - outputOffset < inputLen)
            throw new ShortBufferException("출력 버퍼가 작습니다.");
        System.arraycopy(input, inputOffset, output, outputOffset, inputLen);
        return inputLen;
    }
}
