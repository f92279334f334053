package kr.co.dratelix.lock.util;

/**
 * Byte and int array helpers of the ciphers and digests.
 */
public final class BlockUtil {

	private BlockUtil() {
	}

	/** Copies len bytes; the ranges may overlap in the same array. */
	public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	/** Copies len ints; the ranges may overlap in the same array. */
	public static void copy(int[] src, int srcOff, int[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	/** Sets every byte to zero; a null array is left alone. */
	public static void fillZeros(byte[] b) {
		if (b != null)
			java.util.Arrays.fill(b, (byte) 0);
	}

	/** out[outOff+i] = a[aOff+i] ^ b[bOff+i] for i below len; out may be a or b. */
	public static void xor(byte[] a, int aOff, byte[] b, int bOff, byte[] out, int outOff, int len) {
		for (int i = 0; i < len; i++)
			out[outOff + i] = (byte) (a[aOff + i] ^ b[bOff + i]);
	}

	/** out[i] = a[i] ^ b[i] for the length of out. */
	public static void xor(byte[] a, byte[] b, byte[] out) {
		xor(a, 0, b, 0, out, 0, out.length);
	}

	/**
	 * Compares in time that does not depend on where the arrays differ (MACs and verifiers
	 * are compared with it). Two nulls are equal, one null is not.
	 */
	public static boolean equals(byte[] a, byte[] b) {
		if (a == null || b == null)
			return a == b;
		if (a.length != b.length)
			return false;
		int diff = 0;
		for (int i = 0; i < a.length; i++)
			diff |= a[i] ^ b[i];
		return diff == 0;
	}

	/** Packs nInts little-endian ints from in, starting at inOff. */
	public static void bytesToIntsLE(byte[] in, int inOff, int[] out, int outOff, int nInts) {
		for (int k = 0; k < nInts; k++, inOff += 4)
			out[outOff + k] = (in[inOff] & 0xff) | (in[inOff + 1] & 0xff) << 8
					| (in[inOff + 2] & 0xff) << 16 | (in[inOff + 3] & 0xff) << 24;
	}

	/** Unpacks nInts ints to little-endian bytes, the inverse of bytesToIntsLE. */
	public static void intsToBytesLE(int[] in, int inOff, byte[] out, int outOff, int nInts) {
		for (int k = 0; k < nInts; k++, outOff += 4) {
			int v = in[inOff + k];
			out[outOff] = (byte) v;
			out[outOff + 1] = (byte) (v >>> 8);
			out[outOff + 2] = (byte) (v >>> 16);
			out[outOff + 3] = (byte) (v >>> 24);
		}
	}

	/** Packs nInts big-endian ints from in, starting at inOff. */
	public static void bytesToIntsBE(byte[] in, int inOff, int[] out, int outOff, int nInts) {
		for (int k = 0; k < nInts; k++, inOff += 4)
			out[outOff + k] = (in[inOff] & 0xff) << 24 | (in[inOff + 1] & 0xff) << 16
					| (in[inOff + 2] & 0xff) << 8 | (in[inOff + 3] & 0xff);
	}
}
