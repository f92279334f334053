/*
 * Computes a keyed MAC on top of a wrapped message digest. engineInit builds a block-sized key and
 * derives the inner and outer pads from it, then engineReset primes the digest with the inner pad.
 * The engineUpdate methods feed message bytes into that inner hash. engineDoFinal hashes the outer
 * pad with the inner result, and then re-primes the digest so the same key is ready for the next
 * message.
 */
package kr.co.dratelix.lock.provider.mac;

import kr.co.dratelix.javax.crypto.MacSpi;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * This is an implementation of HMAC (RFC2104).
 */
public class Hmac extends MacSpi {

	/**
	 * Block size of the digest: 16 bytes for MD2, 64 for the others; keys and pads are sized from it.
	 */
	private int bsize;
	private MessageDigest md;
	private int length;
	private byte[] mackey;
	private byte[] ipad;
	private byte[] opad;

	public Hmac(MessageDigest mdAlgorithm) {
		md = mdAlgorithm;
		// The digest of the empty state is used only to learn the output size, for example 20
		// bytes for HAS160.
		length = md.digest().length;
		bsize = "MD2".equals(md.getAlgorithm()) ? 16 : 64;// block size
		ipad = new byte[bsize];
		opad = new byte[bsize];
	}

	@Override
	public byte[] engineDoFinal() {
		// This finishes the inner hash, which the digest has held since the last reset.
		byte[] hash = md.digest();
		md.update(opad);
		md.update(hash);
		hash = md.digest();
		// Re-priming with ipad lets the next message reuse the key without another engineInit.
		engineReset();
		return hash;
	}

	@Override
	public int engineGetMacLength() {
		return length;
	}

	@Override
	public void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
		int i;
		mackey = new byte[bsize];

		byte[] userkey = key.getEncoded();
		md.reset();
		// Keys longer than one block are first hashed down. Shorter keys keep the zero tail of the
		// new mackey; for example, a 10-byte key leaves bytes 10 through 63 as zero.
		if (userkey.length > bsize) {
			userkey = md.digest(userkey);
		}
		System.arraycopy(userkey, 0, mackey, 0, userkey.length);
		for (i = 0; i < bsize; i++) {
			ipad[i] = (byte) (0x36 ^ mackey[i]);
			opad[i] = (byte) (0x5c ^ mackey[i]);
		}
		engineReset();
	}

	@Override
	public void engineReset() {
		md.reset();
		md.update(ipad);
	}

	@Override
	public void engineUpdate(byte[] b, int off, int len) {
		md.update(b, off, len);
	}

	@Override
	public void engineUpdate(byte b) {
		md.update(b);
	}
}
