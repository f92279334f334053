/*
 * Wraps a block cipher so that, after setMode(2, …), each block is chained to the one before it.
 * Any other mode is handed to the wrapped cipher, and calls then go straight through. setMode must
 * come before engineInit, because engineInit reads rmode to decide whether to load an IV into the
 * chaining buffer b1. encrypt and decrypt then update b1 on every call, so blocks must be fed in
 * stream order.
 */
package kr.co.dratelix.lock.provider.cipher.mode;

import kr.co.dratelix.javax.crypto.IllegalBlockSizeException;
import kr.co.dratelix.lock.provider.cipher.raw.RawCipher;
import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class CBC extends RawCipher {
	private RawCipher r_cipher;
	private int bsize;
	/**
	 * b1 holds the chaining value: the IV first, then the last ciphertext block. b2 is scratch
	 * space. Both are sized to the wrapped cipher's block, so ilen must not exceed that size.
	 */
	private byte b1[];
	private byte b2[];
	private byte iv[];

	public CBC(RawCipher rc) {
		r_cipher = rc;
		bsize = r_cipher.getBlockSize();
		b1 = new byte[bsize];
		b2 = new byte[bsize];
	}

	public void decrypt(byte ibuf[], int ioffset, int ilen, byte obuf[],
			int ooffset) throws IllegalBlockSizeException {
		if (rmode == 2) {
			// The ciphertext is saved into b1 before obuf is written, and the result is staged in
			// b2, so ibuf and obuf may be the same array.
			r_cipher.decrypt(ibuf, ioffset, ilen, b2, 0);
			BlockUtil.xor(b2, 0, b1, 0, b2, 0, ilen);
			BlockUtil.copy(ibuf, ioffset, b1, 0, ilen);
			BlockUtil.copy(b2, 0, obuf, ooffset, ilen);
		} else {
			r_cipher.decrypt(ibuf, ioffset, ilen, obuf, ooffset);
		}
	}

	public void encrypt(byte ibuf[], int ioffset, int ilen, byte obuf[],
			int ooffset) throws IllegalBlockSizeException {
		if (rmode == 2) {
			BlockUtil.xor(ibuf, ioffset, b1, 0, b2, 0, ilen);
			r_cipher.encrypt(b2, 0, ilen, obuf, ooffset);
			// The output ciphertext becomes the chaining value that the next plaintext block is
			// xored with.
			BlockUtil.copy(obuf, ooffset, b1, 0, ilen);
		} else {
			r_cipher.encrypt(ibuf, ioffset, ilen, obuf, ooffset);
		}
	}

	public byte[] engineGetIV() {
		if (rmode == 2)
			return iv;
		else
			return r_cipher.engineGetIV();
	}

	public void engineInit(int opmode, Key key,
			AlgorithmParameterSpec aps, SecureRandom random)
			throws InvalidAlgorithmParameterException, InvalidKeyException {
		r_cipher.engineInit(opmode, key, aps, random);
		if (rmode == 2) {
			this.iv = RawCipher.getIV(opmode, aps, random, bsize);
			// iv stays separate from b1, so engineGetIV keeps returning the starting vector while
			// b1 moves on.
			BlockUtil.copy(iv, 0, b1, 0, bsize);
		} else {
			iv = null;
		}
	}

	public int getBlockSize() {
		return bsize;
	}

	public String getName() {
		String s = r_cipher.getName();
		if (rmode == 2)
			return s + " CBC \uBAA8\uB4DC";
		else
			return s;
	}

	public boolean setMode(int mode, int param) {
		if (mode == 2 || mode == 1) {
			rmode = mode;
			// The wrapped cipher is set to mode 1, and its result is ignored; for modes 2 and 1
			// this method returns true.
			r_cipher.setMode(1, 0);
		} else {
			rmode = 0;
			return r_cipher.setMode(mode, param);
		}
		return true;
	}
}
