/*
 * Turns the wrapped cipher into an output-feedback stream after setMode(3, n), with n the byte
 * length of the register b1; other modes pass straight through. setMode allocates the buffers and
 * must come before engineInit, which loads the IV into b1. Since the register is fed its own
 * keystream, encrypt and decrypt run the same steps, and the wrapped cipher is always initialised
 * to encrypt.
 */
package kr.co.dratelix.lock.provider.cipher.mode;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.IllegalBlockSizeException;
import kr.co.dratelix.lock.provider.cipher.raw.RawCipher;
import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class OFB extends RawCipher {
	private RawCipher r_cipher;
	private int bsize;
	private byte b1[];
	private byte b2[];
	private byte iv[];

	public OFB(RawCipher rc) {
		r_cipher = rc;
	}

	public void decrypt(byte ibuf[], int ioffset, int ilen, byte obuf[],
			int ooffset) throws IllegalBlockSizeException {
		if (rmode == 3) {
			// Each call encrypts the full register to get bsize keystream bytes and uses the first
			// ilen of them, so ilen must not exceed bsize.
			r_cipher.encrypt(b1, 0, bsize, b2, 0);
			BlockUtil.xor(ibuf, ioffset, b2, 0, obuf, ooffset, ilen);
			// shift the feedback register and append the keystream
			BlockUtil.copy(b1, ilen, b1, 0, bsize - ilen);
			BlockUtil.copy(b2, 0, b1, bsize - ilen, ilen);
		} else {
			r_cipher.decrypt(ibuf, ioffset, ilen, obuf, ooffset);
		}
	}

	public void encrypt(byte ibuf[], int ioffset, int ilen, byte obuf[],
			int ooffset) throws IllegalBlockSizeException {
		if (rmode == 3) {
			r_cipher.encrypt(b1, 0, bsize, b2, 0);
			BlockUtil.xor(ibuf, ioffset, b2, 0, obuf, ooffset, ilen);
			BlockUtil.copy(b1, ilen, b1, 0, bsize - ilen);
			// The keystream, not the data, is shifted in, so the register sequence depends only on
			// key and IV. Example with bsize 8 and ilen 8: the whole register is replaced by b2.
			BlockUtil.copy(b2, 0, b1, bsize - ilen, ilen);
		} else {
			r_cipher.encrypt(ibuf, ioffset, ilen, obuf, ooffset);
		}
	}

	public byte[] engineGetIV() {
		if (rmode == 3)
			return iv;
		else
			return r_cipher.engineGetIV();
	}

	public void engineInit(int opmode, Key key,
			AlgorithmParameterSpec aps, SecureRandom random)
			throws InvalidAlgorithmParameterException, InvalidKeyException {
		if (rmode == 3) {
			r_cipher.engineInit(Cipher.ENCRYPT_MODE, key, aps, random);
			iv = RawCipher.getIV(opmode, aps, random, bsize);
			// iv is kept apart from b1, so engineGetIV still returns the starting vector after
			// data has passed.
			BlockUtil.copy(iv, 0, b1, 0, bsize);
		} else {
			r_cipher.engineInit(opmode, key, aps, random);
			iv = null;
		}
	}

	public int getBlockSize() {
		// Outside mode 3, bsize may never have been set, so the wrapped cipher's size is used.
		return rmode == 3 ? bsize : r_cipher.getBlockSize();
	}

	public String getName() {
		String s = r_cipher.getName();
		if (rmode == 3)
			return s + " " + bsize * 8 + " \uBE44\uD2B8 OFB \uBAA8\uB4DC";
		else
			return s;
	}

	public boolean setMode(int mode, int param) {
		if (mode == 3 || mode == 1) {
			if (mode == 3) {
				// param sets the register length in bytes and reallocates both buffers, discarding
				// any register state.
				bsize = param;
				b1 = new byte[bsize];
				b2 = new byte[bsize];
			}
			rmode = mode;
			r_cipher.setMode(1, 0);
		} else {
			rmode = 0;
			return r_cipher.setMode(mode, param);
		}
		return true;
	}
}
