package kr.co.dratelix.javax.crypto.spec;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * <p>
 * 3중의 DES를 위한 key specification을 클래스입니다. 이것은 3개의 DES key로 이루어집니다. 각각의 DES key는 64bits/8bytes의 크기를 가지며
 * 이것의 내부에 체크 비트가 포함되어 있기 때문에 체크 비트의 검증이 가능합니다.
 * </p>
 * 
 */
public class DESedeKeySpec implements KeySpec {

	/**
	 * 3중 DES 비밀키의 길이를 나타냅니다.
	 */
	public static final int DES_EDE_KEY_LEN = 24;

	/**
	 * 3개의 서브 키를 포함하고 있는 byte array 입니다.
	 */
	private byte[] key_;

	/**
	 * <p>
	 * parity-adjusted 된 3중의 DES key가 포함된 byte array로 이것으로 KeySpec를 생성합니다.
	 * </p>
	 * <p>
	 * <code>key</code>는 24bytes/192bits 값을 가져야합니다.
	 * </p>
	 * 
	 * @param key 3중의 키(subkey 1 + subkey 2 + subkey 3). 각각의 subkey에는
	 *            parity bit가 포함되어 있습니다.
	 * @exception InvalidKeyException 만약 <code>key</code>의 길이가 부족할 경우 발생합니다.
	 *                <code>key</code>는 24bytes의 값을 가져야 합니다.
	 */
	public DESedeKeySpec(byte[] key) throws InvalidKeyException {
		this(key, 0);
	}

	/**
	 * <p>
	 * parity-adjusted 된 3중의 DES key가 포함된 byte array로 이것으로 KeySpec를 생성합니다.
	 * </p>
	 * <p>
	 * <code>key</code>의 <code>offset</code>는 key 값이 위치한 처음을 의미합니다. 이것은
	 * 24bytes/192bits 값을 가져야합니다.
	 * </p>
	 * 
	 * @param key 3중의 키(subkey 1 + subkey 2 + subkey 3). 각각의 subkey에는 parity bit가
	 *            포함되어 있습니다.
	 * @param offset <code>key</code>의 시작 offset
	 * @exception InvalidKeyException 만약 <code>offset</code> 부터의 <code>key</code> 길이가
	 *                부족할 경우 발생합니다. <code>key</code>는 24bytes의 값을 가져야 합니다.
	 */
	public DESedeKeySpec(byte[] key, int offset) throws InvalidKeyException {
		// Only 24 bytes from offset are copied; a longer input is ignored, and a shorter one
		// becomes InvalidKeyException.
		key_ = new byte[DES_EDE_KEY_LEN];
		try {
			System.arraycopy(key, offset, key_, 0, DES_EDE_KEY_LEN);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * 이 Key value가 저장된 byte array를 리턴합니다.
	 */
	public byte[] getKey() {
		// Returns the internal array, so callers share and can alter the stored key.
		return key_;
	}

	/**
	 * 이 메서드는 항상 true를 리턴합니다.
	 */

	public static boolean isParityAdjusted(byte[] key, int offset) throws InvalidKeyException {
		// The arguments are never read, and the result is always true.
		return true;
	}
}
