package kr.co.dratelix.lock.provider.md;

import java.io.Serializable;

import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.security.MessageDigest;

/**
 * This class implements the HAS160 digest algorithm.
 * <p>
 * 
 * HAS-160 produces hash values of 160 bits.
 * 
 */
public class HAS160 extends MessageDigest implements Serializable, Cloneable {

	private static final long serialVersionUID = 7055673680988489273L;

	/**
	 * Left rotation of a for each of the 80 steps; the same 20 values repeat in each round.
	 */
	private static final int[] ROTATIONS = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13, 5,
			11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11,
			8, 15, 6, 12, 9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };

	/* index into the expanded message words for each of the 80 steps */
	private static final int[] MESSAGE_INDEX;
	static {
		// Entries left unset stay 0 and so select data[0].
		int[] indexes = new int[80];
		indexes[0] = 16;
		indexes[2] = 1;
		indexes[3] = 2;
		indexes[4] = 3;
		indexes[5] = 17;
		indexes[6] = 4;
		indexes[7] = 5;
		indexes[8] = 6;
		indexes[9] = 7;
		indexes[10] = 18;
		indexes[11] = 8;
		indexes[12] = 9;
		indexes[13] = 10;
		indexes[14] = 11;
		indexes[15] = 19;
		indexes[16] = 12;
		indexes[17] = 13;
		indexes[18] = 14;
		indexes[19] = 15;

		indexes[20] = 20;
		indexes[21] = 3;
		indexes[22] = 6;
		indexes[23] = 9;
		indexes[24] = 12;
		indexes[25] = 21;
		indexes[26] = 15;
		indexes[27] = 2;
		indexes[28] = 5;
		indexes[29] = 8;
		indexes[30] = 22;
		indexes[31] = 11;
		indexes[32] = 14;
		indexes[33] = 1;
		indexes[34] = 4;
		indexes[35] = 23;
		indexes[36] = 7;
		indexes[37] = 10;
		indexes[38] = 13;
		indexes[40] = 24;
		indexes[41] = 12;
		indexes[42] = 5;
		indexes[43] = 14;
		indexes[44] = 7;
		indexes[45] = 25;
		indexes[47] = 9;
		indexes[48] = 2;
		indexes[49] = 11;
		indexes[50] = 26;
		indexes[51] = 4;
		indexes[52] = 13;
		indexes[53] = 6;
		indexes[54] = 15;
		indexes[55] = 27;
		indexes[56] = 8;
		indexes[57] = 1;
		indexes[58] = 10;
		indexes[59] = 3;

		indexes[60] = 28;
		indexes[61] = 7;
		indexes[62] = 2;
		indexes[63] = 13;
		indexes[64] = 8;
		indexes[65] = 29;
		indexes[66] = 3;
		indexes[67] = 14;
		indexes[68] = 9;
		indexes[69] = 4;
		indexes[70] = 30;
		indexes[71] = 15;
		indexes[72] = 10;
		indexes[73] = 5;
		indexes[75] = 31;
		indexes[76] = 11;
		indexes[77] = 6;
		indexes[78] = 1;
		indexes[79] = 12;

		MESSAGE_INDEX = indexes;
	}

	private static final int HASH_LENGTH = 20;
	private static final int BLOCK_LENGTH = 64;

	private int[] context; /* context */
	private byte[] buffer; /* input buffer */
	private long count; /* number of bytes processed */
	private transient byte[] ab = new byte[1];
	private transient int[] data; /* temporary data buffer */

	/**
	 * padLen is at most 64, so this one array covers every case.
	 */
	private static final byte[] padding = new byte[64];
	static {
		padding[0] = (byte) 0x80;
	}

	/**
	 * Standard constructor, creates a new HAS160 instance.
	 */
	public HAS160() {
		super("HAS160");
		this.context = new int[5];// uint32: 4byte * 5 = 20byte
		this.buffer = new byte[BLOCK_LENGTH];
		this.data = new int[32];// uint32: 4byte * 32 = 128byte
		engineReset();
	}

	/**
	 * Returns a clone of this instance.
	 * 
	 * @return Object a clone of this instance.
	 */
	public Object clone() {
		// The new instance gets its own copies of buffer, count and context; data and ab are
		// scratch space and are not copied.
		HAS160 digest = new HAS160();
		BlockUtil.copy(buffer, 0, digest.buffer, 0, BLOCK_LENGTH);
		digest.count = count;
		BlockUtil.copy(context, 0, digest.context, 0, 5);
		return digest;
	}

	private byte[] coreDigest() {
		// Bit length in little-endian order; count << 3 drops the top three bits of very large
		// counts.
		byte[] tail = new byte[8]; // length in bits of the plaintext
		long lengthBits = count << 3;

		for (int i = 0; i < 8; i++) {
			tail[i] = (byte) (lengthBits >>> (8 * i));
		}

		// pad out to BLOCK_LENGTH.
		int bufferNdx = (int) (count & (BLOCK_LENGTH - 1));
		// Pads so the 8 length bytes end a block. count 10 gives 46; count 60 gives 60 and adds
		// one more block.
		int padLen = (bufferNdx < 56) ? (56 - bufferNdx) : (120 - bufferNdx);

		// The length was captured before this call, so the count advanced by padding is not part
		// of it.
		engineUpdate(padding, 0, padLen);
		engineUpdate(tail, 0, 8);

		byte[] result = new byte[HASH_LENGTH];
		int ndx = 0;
		for (int i = 0; i < HASH_LENGTH; i += 4) {
			// Each context word is written low byte first.
			result[i] = (byte) context[ndx];
			result[i + 1] = (byte) (context[ndx] >> 8);
			result[i + 2] = (byte) (context[ndx] >> 16);
			result[i + 3] = (byte) (context[ndx] >> 24);
			ndx++;
		}
		return result;
	}

	/**
	 * Completes the hash computation by performing final operations such as
	 * padding. The digest is reset after this call is made.
	 * 
	 * @return a byte array containing the message digest.
	 */
	protected byte[] engineDigest() {
		byte[] digest = coreDigest();
		// Resetting lets the instance be reused right after a digest.
		engineReset();
		return digest;
	}

	/**
	 * Performs a final update on the digest using the specified array of bytes,
	 * then completes the digest computation. That is, this method first calls
	 * {@link #engineUpdate(byte[],int,int) engineUpdate(input, 0, length)},
	 * passing the <code>input</code> array and the <code>length</code>
	 * parameter, and then calls {@link #engineDigest()}.
	 * 
	 * @param input
	 *            the input to be updated before the digest is completed.
	 * @param length
	 *            the number of bytes within input to consume.
	 * @return the array of bytes for the resulting hash value.
	 */
	protected byte[] engineDigest(byte[] input, int length) {
		engineUpdate(input, 0, length);
		return engineDigest();
	}

	/**
	 * Returns the length of the digest block in bytes.
	 * 
	 * @return the size in bytes of the internal buffer used by this digest.
	 */
	protected int engineGetDataLength() {
		return BLOCK_LENGTH;
	}

	/**
	 * Returns the length of the digest in bytes.
	 * 
	 * @return the digest length in bytes.
	 */
	protected int engineGetDigestLength() {
		return HASH_LENGTH;
	}

	/**
	 * Resets this object disregarding any temporary data. The resetted object
	 * is equal to a newly created HAS160 object.
	 */
	protected void engineReset() {
		count = 0L;

		/* magic initialization constants */
		context[0] = 0x67452301;
		context[1] = 0xefcdab89;
		context[2] = 0x98badcfe;
		context[3] = 0x10325476;
		context[4] = 0xc3d2e1f0;

		/* 64 bytes of zero */
		BlockUtil.fillZeros(buffer);
	}

	/**
	 * Continues an HAS160 message digest using the input byte.
	 * <p>
	 * The given byte is placed into a one-element array and passed to the
	 * <code>engineUpdate(byte[], int, int)</code> method that is used in the
	 * actual digest computation.
	 * </p>
	 * 
	 * @param input
	 *            the message input as byte.
	 */
	protected void engineUpdate(byte input) {
		ab[0] = input;
		engineUpdate(ab, 0, 1);
	}

	/**
	 * Continues an HAS160 message digest computation using the input
	 * sub-array of bytes provided.
	 * 
	 * @param input
	 *            the input array of bytes.
	 * @param offset
	 *            an offset into the byte array to start using data.
	 * @param len
	 *            the number of bytes in the array to include.
	 */
	protected void engineUpdate(byte[] input, int offset, int len) {
		// Taken before count grows: where the pending bytes end in the buffer.
		int bufferNdx = (int) (count & (BLOCK_LENGTH - 1));

		count += len;

		// fill up a partially filled buffer first
		if (bufferNdx != 0) {
			int partLen = BLOCK_LENGTH - bufferNdx;
			// Enough input to complete the pending block: compress it, then go on with the rest.
			if (partLen <= len) {
				BlockUtil.copy(input, offset, buffer, bufferNdx, partLen);
				transform(buffer, 0);
				len -= partLen;
				offset += partLen;
			} else {
				BlockUtil.copy(input, offset, buffer, bufferNdx, len);
				len = 0;
			}
			if (len == 0) {
				return;
			}
		}
		// Whole blocks are compressed straight from the input without copying.
		for (; len >= BLOCK_LENGTH; len -= BLOCK_LENGTH) {
			transform(input, offset);
			offset += BLOCK_LENGTH;
		}
		if (len > 0) {
			// Leftover bytes wait in the buffer for the next update or the final padding.
			BlockUtil.copy(input, offset, buffer, 0, len);
		}
	}

	/**
	 * Transforms a block of 64 bytes using the HAS160 compression function and
	 * adds the result to the context.
	 * 
	 * @param block
	 *            the set of bytes.
	 * @param offset
	 *            the start location in the byte array.
	 */
	private final void transform(byte[] block, int offset) {
		int i = offset;
		for (int j = 0; j < 16; j++) {
			// Little-endian word load; the top byte needs no mask because the shift discards its
			// sign bits.
			data[j] = (block[i] & 0xff) | (block[i + 1] & 0xff) << 8 | (block[i + 2] & 0xff) << 16 | block[i + 3] << 24;
			i += 4;

		}
		// Words 16 to 31 are XORs of four message words each and are selected by MESSAGE_INDEX.
		data[16] = data[8] ^ data[9] ^ data[10] ^ data[11];
		data[17] = data[12] ^ data[13] ^ data[14] ^ data[15];
		data[18] = data[0] ^ data[1] ^ data[2] ^ data[3];
		data[19] = data[4] ^ data[5] ^ data[6] ^ data[7];
		data[20] = data[11] ^ data[14] ^ data[1] ^ data[4];
		data[21] = data[7] ^ data[10] ^ data[13] ^ data[0];
		data[22] = data[3] ^ data[6] ^ data[9] ^ data[12];
		data[23] = data[15] ^ data[2] ^ data[5] ^ data[8];

		data[24] = data[4] ^ data[13] ^ data[6] ^ data[15];
		data[25] = data[8] ^ data[1] ^ data[10] ^ data[3];
		data[26] = data[12] ^ data[5] ^ data[14] ^ data[7];
		data[27] = data[0] ^ data[9] ^ data[2] ^ data[11];
		data[28] = data[15] ^ data[10] ^ data[5] ^ data[0];
		data[29] = data[11] ^ data[6] ^ data[1] ^ data[12];
		data[30] = data[7] ^ data[2] ^ data[13] ^ data[8];
		data[31] = data[3] ^ data[14] ^ data[9] ^ data[4];

		int a = context[0];
		int b = context[1];
		int c = context[2];
		int d = context[3];
		int e = context[4];
		int temp, k = 0;

		// Four rounds of 20 steps, each with its own boolean function, constant and rotation of b
		// (10, 17, 25, 30).
		for (i = 0; i < 20; i++) {
			temp = a;
			a = e + (a << ROTATIONS[i] | a >>> (32 - ROTATIONS[i])) + ((b & c) | (~b & d)) + data[MESSAGE_INDEX[i]] + k;
			e = d;
			d = c;
			c = b << 10 | b >>> (32 - 10);
			b = temp;
		}

		k = 0x5a827999;

		for (i = 20; i < 40; i++) {
			temp = a;
			a = e + (a << ROTATIONS[i] | a >>> (32 - ROTATIONS[i])) + (b ^ c ^ d) + data[MESSAGE_INDEX[i]] + k;
			e = d;
			d = c;
			c = b << 17 | b >>> (32 - 17);
			b = temp;
		}

		k = 0x6ed9eba1;
		for (i = 40; i < 60; i++) {
			temp = a;
			a = e + (a << ROTATIONS[i] | a >>> (32 - ROTATIONS[i])) + (c ^ (b | ~d)) + data[MESSAGE_INDEX[i]] + k;
			e = d;
			d = c;
			c = b << 25 | b >>> (32 - 25);
			b = temp;
		}

		k = 0x8f1bbcdc;
		for (i = 60; i < 80; i++) {
			temp = a;
			a = e + (a << ROTATIONS[i] | a >>> (32 - ROTATIONS[i])) + (b ^ c ^ d) + data[MESSAGE_INDEX[i]] + k;
			e = d;
			d = c;
			c = b << 30 | b >>> (32 - 30);
			b = temp;
		}

		// Adds the result to the chaining state; int overflow wraps modulo 2^32.
		context[0] += a;
		context[1] += b;
		context[2] += c;
		context[3] += d;
		context[4] += e;
	}
}
