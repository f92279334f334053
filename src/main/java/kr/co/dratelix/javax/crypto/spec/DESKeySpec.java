package kr.co.dratelix.javax.crypto.spec;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * DES 키 규격입니다. DES 키는 8바이트의 값을 가집니다. DES 키의 각 값은 패리티 비트를 맨 끝자리에 가지며, 패리티의 정당성을 검사합니다. 또한 4개의 비교적 안전하지 않은 weak
 * key를 가집니다.
 * 
 */
public class DESKeySpec implements KeySpec {

	/**
	 * DES 비밀키의 길이를 나타냅니다.
	 */
	public static final int DES_KEY_LEN = 8;
	/**
	 * Holds exactly the first 8 bytes of the input; extra bytes are ignored.
	 */
	private final byte[] key_ = new byte[DES_KEY_LEN];
	/**
	 * Masks for bits 1 to 7; bit 0 is the parity bit. 128 becomes byte -128, and the test still
	 * holds because both sides sign-extend the same way.
	 */
	private static byte[] bitMasks = { (byte) 2, (byte) 4, (byte) 8, (byte) 16, (byte) 32, (byte) 64, (byte) 128 };

	/**
	 * DESKeySpec 객체를 생성합니다.
	 * 
	 * @param key 키 바이트 값
	 * @throws InvalidKeyException key 의 길이가 <code>DES_KEY_LEN</code> 보다 작을 때 발생합니다.
	 */
	public DESKeySpec(byte[] key) throws InvalidKeyException {
		// A short array or bad offset throws IndexOutOfBoundsException, which becomes
		// InvalidKeyException; a null key still throws NullPointerException.
		try {
			System.arraycopy(key, 0, key_, 0, DES_KEY_LEN);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * key[offset] 부터 시작하는 DES 규격에 따른 키를 받아들입니다.
	 * 
	 * @param key 키 바이트 배열 값
	 * @param offset key 의 offset
	 * @throws InvalidKeyException key 의 길이가 <code>DES_KEY_LEN</code> 보다 작을 때 발생합니다.
	 */
	public DESKeySpec(byte[] key, int offset) throws InvalidKeyException {
		try {
			System.arraycopy(key, offset, key_, 0, DES_KEY_LEN);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * 키 값을 받아들입니다.
	 * 
	 * @return Key 전달
	 */
	public byte[] getKey() {
		// Returns the internal array, so changes by the caller alter this spec.
		return key_;
	}

	/**
	 * key[offset] 부터 시작하는 8개의 키가 DES parity bit 조건에 맞는지 검사합니다.
	 * 
	 * @param key 키 바이트 배열 값
	 * @param offset key 의 offset
	 * @return 값이 정당하면 true 그렇지 않으면 false를 리턴합니다.
	 * @throws InvalidKeyException
	 */
	public static boolean isParityAdjusted(byte[] key, int offset) throws InvalidKeyException {
		// Each byte must have an odd number of set bits in total. If bits 1 to 7 have an odd
		// count, bit 0 must be 0; otherwise it must be 1. For example, 0x01 and 0x02 pass, and
		// 0x00 and 0x03 fail.
		int j;
		try {
			for (int i = 0; i < DES_KEY_LEN; i++) {
				j = 0;
				for (int k = 0; k < bitMasks.length; k++) {
					if ((key[i + offset] & bitMasks[k]) == bitMasks[k]) j++;
				}
				if ((j & 1) > 0) {
					if ((key[i + offset] & 1) > 0) {
						return false;
					}
				} else {
					if ((key[i + offset] & 1) == 0) return false;
				}
			}
		} catch (Exception e) {
			// Fewer than 8 bytes from offset, or a null key, ends up here as InvalidKeyException.
			throw new InvalidKeyException(e.toString());
		}
		return true;
	}

	/**
	 * key[offset] 부터 시작하는 8개의 키가 DES weak key 조건에 맞는지 검사합니다.
	 * 
	 * @param key 키 바이트 배열 값
	 * @param offset key 의 offset
	 * @return weak key 이면 true 그렇지 않으면 false를 리턴합니다.
	 * @throws InvalidKeyException
	 */
	public static boolean isWeak(byte[] key, int offset) throws InvalidKeyException {
		try {
			int word0, word1, word2, word3;

			// Masking with 0xfe drops the parity bit, and two bytes are packed per 16-bit word.
			// For example, 01 01 gives 0 and FE FF gives 0xfefe.
			word0 = ((key[offset] & 0xfe) << 8) | (key[offset + 1] & 0xfe);
			word1 = ((key[offset + 2] & 0xfe) << 8) | (key[offset + 3] & 0xfe);
			word2 = ((key[offset + 4] & 0xfe) << 8) | (key[offset + 5] & 0xfe);
			word3 = ((key[offset + 6] & 0xfe) << 8) | (key[offset + 7] & 0xfe);

			// True for the four weak keys, ignoring parity: 0101010101010101, FEFEFEFEFEFEFEFE,
			// 1F1F1F1F0E0E0E0E and E0E0E0E0F1F1F1F1.
			if ((word0 == word1) && (word2 == word3) && (((word0 == 0) && (word2 == 0))
			        || ((word0 == 0xfefe) && (word2 == 0xfefe)) || ((word0 == 0x1e1e) && (word2 == 0x0e0e))
			        || ((word0 == 0xe0e0) && (word2 == 0xf0f0)))) {
				// weak key
				return true;
			}
		} catch (Exception e) {
			throw new InvalidKeyException(e.toString());
		}

		return false;
	}
}
