/*
 * Computes MD5 digests as a MessageDigest engine. engineUpdate gathers input into 64-byte blocks,
 * hands each full block to transform, which folds it into the four chaining words in context, and
 * keeps any leftover bytes in buffer. The running byte total in count tells each update where the
 * partial block ends, and tells coreDigest how much padding to add. engineDigest pads the message,
 * appends its bit length, writes context out as 16 little-endian bytes and then resets, so one
 * instance can hash several messages in turn. All working state lives in instance fields with no
 * locking.
 */
package kr.co.dratelix.lock.provider.md;

import java.io.Serializable;

import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.security.MessageDigest;

public class MD5 extends MessageDigest implements Serializable, Cloneable {

    private static final long serialVersionUID = 1621313076400682853L;

    private static final int HASH_LENGTH = 16;

    private static final int BLOCK_LENGTH = 64;

    /**
     * Four 32-bit chaining words; transform adds each block's result into them and coreDigest
     * serializes them as the digest.
     */
    private int[] context;

    /**
     * Holds input not yet hashed; only the first count mod 64 bytes are meaningful.
     */
    private byte[] buffer;

    /**
     * Bytes fed since the last reset; its low six bits give the fill of buffer, and shifting it
     * left by 3 gives the bit length that coreDigest appends.
     */
    private long count;

    /**
     * Scratch space for the 16 words of the block being hashed; transform overwrites it for each
     * block.
     */
    private transient int[] data;

    /**
     * Left-rotate amount for each of the 64 steps; each 16-step round repeats its own group of
     * four amounts.
     */
    private static final int[] SHIFT = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17,
            22, 7, 12, 17, 22, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5,
            9, 14, 20, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11,
            16, 23, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15,
            21,};

    /**
     * Which of the 16 block words each step adds; steps 0-15 read data[i] directly, so only
     * entries 16-63 are used.
     */
    private static final int[] MESSAGE_INDEX;

    /**
     * Additive constant for each step, indexed by step number 0-63.
     */
    private static final int[] SINE_TABLE = {0xd76aa478, 0xe8c7b756,
            0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613,
            0xfd469501, 0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
            0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821, 0xf61e2562,
            0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453,
            0xd8a1e681, 0xe7d3fbc8, 0x21e1cde6, 0xc33707d6, 0xf4d50d87,
            0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
            0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44,
            0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70, 0x289b7ec6, 0xeaa127fa,
            0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8,
            0xc4ac5665, 0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
            0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1, 0x6fa87e4f,
            0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235,
            0x2ad7d2bb, 0xeb86d391};

    static {
        // Entries never assigned here (0, 19, 41 and 48) keep Java's default of 0, so those steps
        // read block word 0.
        MESSAGE_INDEX = new int[64];
        MESSAGE_INDEX[1] = 1;
        MESSAGE_INDEX[2] = 2;
        MESSAGE_INDEX[3] = 3;
        MESSAGE_INDEX[4] = 4;
        MESSAGE_INDEX[5] = 5;
        MESSAGE_INDEX[6] = 6;
        MESSAGE_INDEX[7] = 7;
        MESSAGE_INDEX[8] = 8;
        MESSAGE_INDEX[9] = 9;
        MESSAGE_INDEX[10] = 10;
        MESSAGE_INDEX[11] = 11;
        MESSAGE_INDEX[12] = 12;
        MESSAGE_INDEX[13] = 13;
        MESSAGE_INDEX[14] = 14;
        MESSAGE_INDEX[15] = 15;
        MESSAGE_INDEX[16] = 1;
        MESSAGE_INDEX[17] = 6;
        MESSAGE_INDEX[18] = 11;
        MESSAGE_INDEX[20] = 5;
        MESSAGE_INDEX[21] = 10;
        MESSAGE_INDEX[22] = 15;
        MESSAGE_INDEX[23] = 4;
        MESSAGE_INDEX[24] = 9;
        MESSAGE_INDEX[25] = 14;
        MESSAGE_INDEX[26] = 3;
        MESSAGE_INDEX[27] = 8;
        MESSAGE_INDEX[28] = 13;
        MESSAGE_INDEX[29] = 2;
        MESSAGE_INDEX[30] = 7;
        MESSAGE_INDEX[31] = 12;
        MESSAGE_INDEX[32] = 5;
        MESSAGE_INDEX[33] = 8;
        MESSAGE_INDEX[34] = 11;
        MESSAGE_INDEX[35] = 14;
        MESSAGE_INDEX[36] = 1;
        MESSAGE_INDEX[37] = 4;
        MESSAGE_INDEX[38] = 7;
        MESSAGE_INDEX[39] = 10;
        MESSAGE_INDEX[40] = 13;
        MESSAGE_INDEX[42] = 3;
        MESSAGE_INDEX[43] = 6;
        MESSAGE_INDEX[44] = 9;
        MESSAGE_INDEX[45] = 12;
        MESSAGE_INDEX[46] = 15;
        MESSAGE_INDEX[47] = 2;
        MESSAGE_INDEX[49] = 7;
        MESSAGE_INDEX[50] = 14;
        MESSAGE_INDEX[51] = 5;
        MESSAGE_INDEX[52] = 12;
        MESSAGE_INDEX[53] = 3;
        MESSAGE_INDEX[54] = 10;
        MESSAGE_INDEX[55] = 1;
        MESSAGE_INDEX[56] = 8;
        MESSAGE_INDEX[57] = 15;
        MESSAGE_INDEX[58] = 6;
        MESSAGE_INDEX[59] = 13;
        MESSAGE_INDEX[60] = 4;
        MESSAGE_INDEX[61] = 11;
        MESSAGE_INDEX[62] = 2;
        MESSAGE_INDEX[63] = 9;
    }

    /**
     * Reused one-byte array that lets engineUpdate(byte) go through the block path without
     * allocating.
     */
    private transient byte[] singleByte;

    /**
     * A 0x80 byte followed by zeros; coreDigest feeds 1 to 64 bytes of it to start the padding.
     */
    private static final byte[] padding = new byte[BLOCK_LENGTH];

    static {
        padding[0] = -128;
    }

    public MD5() {
        super("MD5");
        singleByte = new byte[1];
        context = new int[4];
        data = new int[16];
        buffer = new byte[BLOCK_LENGTH];
        // Loads the initial chaining values; the arrays above must already exist because
        // engineReset writes into them.
        engineReset();
    }

    /**
     * Builds a fresh instance and copies buffer, count and context into it, so the copy continues
     * from the same point without sharing arrays; data and singleByte are scratch and need no
     * copy.
     */
    public Object clone() {
        MD5 md5 = new MD5();
        BlockUtil.copy(buffer, 0, md5.buffer, 0, buffer.length);
        md5.count = count;
        BlockUtil.copy(context, 0, md5.context, 0, context.length);
        return md5;
    }

    private byte[] coreDigest() {
        // message length in bits, little-endian
        byte[] tail = new byte[8];
        // Taken before padding because the engineUpdate calls below also raise count; l is the
        // original message length in bits.
        long l = count << 3;
        for (int i = 0; i < 8; i++) {
            tail[i] = (byte) (int) (l >>> i * 8);
        }
        int bufferNdx = (int) (count & 63L);
        // Pads until count is 56 mod 64, leaving room for the 8-byte length to close a block.
        // Example: count 10 gives padLen 46, reaching 56, and the tail makes 64; count 60 gives
        // padLen 60, reaching 120, and the tail makes 128.
        int padLen = bufferNdx < 56 ? 56 - bufferNdx : 120 - bufferNdx;
        engineUpdate(padding, 0, padLen);
        engineUpdate(tail, 0, 8);
        // After the tail the buffer is empty and context holds the final state; each word is
        // written low byte first.
        byte[] digest = new byte[HASH_LENGTH];
        int k = 0;
        for (int j = 0; j < HASH_LENGTH; j += 4) {
            digest[j] = (byte) context[k];
            digest[j + 1] = (byte) (context[k] >> 8);
            digest[j + 2] = (byte) (context[k] >> 16);
            digest[j + 3] = (byte) (context[k] >> 24);
            k++;
        }

        return digest;
    }

    protected byte[] engineDigest() {
        byte[] b = coreDigest();
        // Resetting after reading lets the next message start clean.
        engineReset();
        return b;
    }

    /**
     * Feeds the first len bytes of bytes, starting at index 0, after any input already given, then
     * finishes and resets like engineDigest.
     */
    protected byte[] engineDigest(byte[] bytes, int len) {
        engineUpdate(bytes, 0, len);
        return engineDigest();
    }

    /**
     * Block size in bytes.
     */
    protected int engineGetDataLength() {
        return BLOCK_LENGTH;
    }

    protected int engineGetDigestLength() {
        return HASH_LENGTH;
    }

    protected void engineReset() {
        count = 0L;
        context[0] = 0x67452301;
        context[1] = 0xefcdab89;
        context[2] = 0x98badcfe;
        context[3] = 0x10325476;
        BlockUtil.fillZeros(buffer);
    }

    protected void engineUpdate(byte[] bytes, int off, int len) {
        // Fill level of buffer before this call, read before count is increased.
        int i = (int) (count & 63L);
        // if there are any remnant bytes from last update and the sum of
        // these remnants and the length of the current data is enough for
        // one more block process it and reset the buffer.
        count += len;
        if (i != 0) {
            int partSize = BLOCK_LENGTH - i;
            // Example: with 60 bytes buffered and len 10, partSize is 4; those bytes complete
            // buffer[60..63], the block is hashed, and the other 6 bytes land in buffer[0..5],
            // matching the new count of 70.
            if (partSize <= len) {
                // complete the block and process it
                BlockUtil.copy(bytes, off, buffer, i, partSize);
                transform(buffer, 0);
                len -= partSize;
                off += partSize;
            } else {
                BlockUtil.copy(bytes, off, buffer, i, len);
                // Too few bytes to finish the block, so they are only appended; a zero-length call
                // with a partial block also lands here and copies nothing.
                len = 0;
            }

            if (len == 0) {
                return;
            }
        }

        // process all the blocks
        while (len >= BLOCK_LENGTH) {
            // Whole blocks are hashed straight from the caller's array without passing through
            // buffer.
            transform(bytes, off);
            off += BLOCK_LENGTH;
            len -= BLOCK_LENGTH;
        }

        // if there are any remnants place them in the internal buffer.
        if (len > 0) {
            // Only reached with buffer empty, either because it was empty on entry or because its
            // block was just hashed, so the remnant starts at index 0.
            BlockUtil.copy(bytes, off, buffer, 0, len);
        }
    }

    protected void engineUpdate(byte b) {
        singleByte[0] = b;
        engineUpdate(singleByte, 0, 1);
    }

    /**
     * Hashes 64 bytes of block starting at offset, which must leave 64 readable bytes: reads them
     * as 16 little-endian words, runs 64 steps in four rounds of 16, each with its own bitwise
     * function, and adds the result into context.
     */
    private final void transform(byte block[], int offset) {
        int i = offset;
        for (int j = 0; j < 16; j++) {
            // The top byte needs no mask, because the sign bits it would bring are shifted past
            // bit 31.
            data[j] = (block[i] & 0xff) | (block[i + 1] & 0xff) << 8
                    | (block[i + 2] & 0xff) << 16 | (block[i + 3]) << 24;
            i += 4;
        }

        int a = context[0];
        int b = context[1];
        int c = context[2];
        int d = context[3];
        i = 0;
        while (i < 16) {
            // Each step adds the function value, block word and constant to a, rotates the sum by
            // SHIFT[i] and adds b; the roles then move along (a takes d, d takes c, c takes b) so
            // the new value becomes b. Round 1 chooses c or d by the bits of b.
            int k = a + (b & c | ~b & d) + data[i] + SINE_TABLE[i];
            a = d;
            d = c;
            c = b;
            b += k << SHIFT[i] | k >>> 32 - SHIFT[i];
            i++;
        }

        while (i < 32) {
            // Round 2 chooses b or c by the bits of d.
            int k = a + (b & d | c & ~d) + data[MESSAGE_INDEX[i]]
                    + SINE_TABLE[i];
            a = d;
            d = c;
            c = b;
            b += k << SHIFT[i] | k >>> 32 - SHIFT[i];
            i++;
        }
        while (i < 48) {
            // Round 3 uses the XOR of the three words.
            int k = a + (b ^ c ^ d) + data[MESSAGE_INDEX[i]]
                    + SINE_TABLE[i];
            a = d;
            d = c;
            c = b;
            b += k << SHIFT[i] | k >>> 32 - SHIFT[i];
            i++;
        }
        while (i < 64) {
            // Round 4 uses c XOR (b OR NOT d).
            int k = a + (c ^ (b | ~d)) + data[MESSAGE_INDEX[i]]
                    + SINE_TABLE[i];
            a = d;
            d = c;
            c = b;
            b += k << SHIFT[i] | k >>> 32 - SHIFT[i];
            i++;
        }

        // Adds this block's output to the chaining words modulo 2^32, so each result depends on
        // every earlier block.
        context[0] += a;
        context[1] += b;
        context[2] += c;
        context[3] += d;
    }

}
