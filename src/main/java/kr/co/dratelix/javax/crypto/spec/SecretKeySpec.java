/*
 * Wraps raw secret key bytes with an algorithm name. Both constructors copy the bytes they are
 * given. Equality and hashing combine the algorithm name with the byte contents.
 */
package kr.co.dratelix.javax.crypto.spec;

import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.security.spec.KeySpec;

public class SecretKeySpec implements KeySpec, SecretKey {

	private static final long serialVersionUID = -7307738475110747464L;

	private final byte[] key_;
	private final String alg_;

	public SecretKeySpec(byte[] key, int offset, int len, String algorithm) {

		key_ = new byte[len];
		System.arraycopy(key, offset, key_, 0, len);
		alg_ = algorithm;
	}

	public SecretKeySpec(byte[] key, String algorithm) {

		key_ = key.clone();
		alg_ = algorithm;
	}

	public boolean equals(Object obj) {

		// Any SecretKey whose algorithm name is equal counts as equal if BlockUtil.equals accepts
		// both encoded byte arrays.
		if (!(obj instanceof SecretKey)) return false;
		else if (!((SecretKey) obj).getAlgorithm().equals(alg_)) return false;
		else return BlockUtil.equals(((SecretKey) obj).getEncoded(), key_);
	}

	public String getAlgorithm() {

		return alg_;
	}

	public byte[] getEncoded() {

		// A copy, so the caller cannot change the key.
		return key_.clone();
	}

	public String getFormat() {

		return "RAW";
	}

	public int hashCode() {

		int i = 0;

		for (int j = 0; j < key_.length; j++) {
			// Each byte is weighted by its index, so byte 0 never counts; key {5,2,3} gives
			// 0+2+6=8 before the XOR with the algorithm hash.
			i += key_[j] * j;
		}

		i ^= alg_.hashCode();

		return i;
	}

}
