/*
 * Computes SHA-1 digests as a MessageDigest engine, with the same buffering scheme as the MD5
 * engine: engineUpdate fills 64-byte blocks, transform folds each full block into five chaining
 * words in context, and count tracks the total length. transform reads the block as big-endian
 * words, expands them to an 80-word schedule in data, then runs 80 steps in four stages of 20.
 * engineDigest pads, appends the big-endian bit length, writes context out as 20 big-endian bytes
 * and resets. All working state lives in instance fields with no locking.
 */
package kr.co.dratelix.lock.provider.md;

import java.io.Serializable;

import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.security.MessageDigest;

public class SHA1 extends MessageDigest implements Serializable, Cloneable {

    private static final long serialVersionUID = -6236103350087238193L;

    private static final int HASH_LENGTH = 20;

    private static final int BLOCK_LENGTH = 64;

    /**
     * Five 32-bit chaining words updated by transform and serialized by coreDigest.
     */
    private int[] context;

    /**
     * Input not yet hashed; the first count mod 64 bytes are meaningful.
     */
    private byte[] buffer;

    /**
     * Bytes fed since the last reset; low six bits are the buffer fill, and count times 8 is the
     * bit length appended at the end.
     */
    private long count;

    /**
     * Message schedule: words 0-15 come from the block, and words 16-79 are derived from them in
     * transform.
     */
    private transient int[] data;


    /**
     * Reused one-byte array so a single-byte update goes through the block path.
     */
    private transient byte[] singleByte = new byte[1];

    /**
     * A 0x80 byte then zeros; coreDigest feeds 1 to 64 bytes of it.
     */
    private static final byte[] padding;


    static {
        padding = new byte[BLOCK_LENGTH];
        padding[0] = -128;
    }

    public SHA1() {
        super("SHA-1");
        context = new int[5];
        buffer = new byte[BLOCK_LENGTH];
        data = new int[80];
        // engineReset needs context and buffer allocated first.
        engineReset();
    }


    /**
     * The copy gets its own buffer and context holding the same values, plus the same count, so
     * both instances can go on independently.
     */
    public Object clone() {
        SHA1 md5 = new SHA1();
        BlockUtil.copy(buffer, 0, md5.buffer, 0, buffer.length);
        md5.count = count;
        BlockUtil.copy(context, 0, md5.context, 0, context.length);
        return md5;
    }

    private byte[] coreDigest() {
        // message length in bits, big-endian
        byte[] tail = new byte[8];
        // Big-endian order: at i 0 the lowest byte of l goes to tail[7], and the highest ends in
        // tail[0].
        long l = count << 3;
        for (int i = 0; i < 8; i++)
            tail[7 - i] = (byte) (int) (l >>> i * 8);

        int bufferNdx = (int) (count & 63L);
        // Brings count to 56 mod 64 before the 8-byte length. Example: count 56 gives padLen 64, a
        // whole extra block, reaching 120, and the tail makes 128.
        int padLen = bufferNdx < 56 ? 56 - bufferNdx : 120 - bufferNdx;
        engineUpdate(padding, 0, padLen);
        engineUpdate(tail, 0, 8);
        // Each chaining word is written most significant byte first, giving 5 words times 4 bytes.
        byte[] digest = new byte[HASH_LENGTH];

        int k = 0;
        for (int j = 0; j < HASH_LENGTH; j += 4) {
            digest[j] = (byte) (context[k] >> 24);
            digest[j + 1] = (byte) (context[k] >> 16);
            digest[j + 2] = (byte) (context[k] >> 8);
            digest[j + 3] = (byte) context[k];
            k++;
        }

        return digest;
    }

    protected byte[] engineDigest() {
        byte[] b = coreDigest();
        // Resetting after reading prepares the instance for a new message.
        engineReset();
        return b;
    }

    /**
     * Feeds the first len bytes of bytes from index 0, then finishes and resets as engineDigest
     * does.
     */
    protected byte[] engineDigest(byte[] bytes, int len) {
        engineUpdate(bytes, 0, len);
        return engineDigest();
    }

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
        context[4] = 0xc3d2e1f0;
        BlockUtil.fillZeros(buffer);
    }

    protected void engineUpdate(byte[] bytes, int off, int len) {
        // BLOCK_LENGTH - 1 is 63, a valid mask because 64 is a power of two; i is the fill before
        // this call.
        int i = (int) (count & BLOCK_LENGTH - 1);
        // if there are any remnant bytes from last update and the sum of
        // these remnants and the length of the current data is enough for
        // one more block process it and reset the buffer.
        count += len;
        if (i != 0) {
            int partSize = BLOCK_LENGTH - i;
            // Example: with 20 bytes buffered and len 100, partSize 44 completes and hashes the
            // block, leaving len 56; that is under 64, so the loop is skipped and 56 bytes go to
            // buffer[0..55], matching 120 mod 64.
            if (partSize <= len) {
                // complete the block and process it
                BlockUtil.copy(bytes, off, buffer, i, partSize);
                transform(buffer, 0);
                len -= partSize;
                off += partSize;
            } else {
                BlockUtil.copy(bytes, off, buffer, i, len);
                // Not enough to finish the block, so the bytes are just appended and nothing is
                // hashed.
                len = 0;
            }
            if (len == 0) {
                return;
            }
        }

        // process all the blocks
        while (len >= BLOCK_LENGTH) {
            // Full blocks are hashed directly from the caller's array.
            transform(bytes, off);
            off += BLOCK_LENGTH;
            len -= BLOCK_LENGTH;
        }

        // if there are any remnants place them into the internal buffer.
        if (len > 0) {
            // buffer is empty at this point, so the remnant starts at index 0.
            BlockUtil.copy(bytes, off, buffer, 0, len);
        }
    }

    protected void engineUpdate(byte b) {
        singleByte[0] = b;
        engineUpdate(singleByte, 0, 1);
    }

    /**
     * Hashes the 64 bytes at offset, which must be in range, and adds the result into context.
     */
    private final void transform(byte block[], int offset) {
        int i = offset;
        for (int j = 0; j < 16; j++) {
            // The leading byte needs no mask, since its sign bits shift out past bit 31.
            data[j] = (block[i + 3] & 0xff) | (block[i + 2] & 0xff) << 8
                    | (block[i + 1] & 0xff) << 16 | block[i] << 24;
            i += 4;
        }

        // expand the message schedule to 80 words
        int w0 = data[0];
        int w1 = data[1];
        int w2 = data[2];
        int w3 = data[3];
        int w4 = data[4];
        int w5 = data[5];
        int w6 = data[6];
        int w7 = data[7];
        int w8 = data[8];
        int w9 = data[9];
        int w10 = data[10];
        int w11 = data[11];
        int w12 = data[12];
        int w13 = data[13];
        int w14 = data[14];
        int w15 = data[15];
        int idx = 16;
        // The sixteen locals form a sliding window over the schedule: each assignment to wj makes
        // word t = j + 16n from words t-16 (its old value), t-14, t-8 and t-3, rotated left by
        // one. Four passes fill data[16..79].
        while (idx < 80) {
            // Word 16 = rotl1(word 13 ^ word 8 ^ word 2 ^ word 0).
            w0 ^= w13 ^ w8 ^ w2;
            w0 = w0 << 1 | w0 >>> 31;
            data[idx++] = w0;
            w1 ^= w14 ^ w9 ^ w3;
            w1 = w1 << 1 | w1 >>> 31;
            data[idx++] = w1;
            w2 ^= w15 ^ w10 ^ w4;
            w2 = w2 << 1 | w2 >>> 31;
            data[idx++] = w2;
            // w0 already holds word 16 here, which word 19 needs as its t-3 input.
            w3 ^= w0 ^ w11 ^ w5;
            w3 = w3 << 1 | w3 >>> 31;
            data[idx++] = w3;
            w4 ^= w1 ^ w12 ^ w6;
            w4 = w4 << 1 | w4 >>> 31;
            data[idx++] = w4;
            w5 ^= w2 ^ w13 ^ w7;
            w5 = w5 << 1 | w5 >>> 31;
            data[idx++] = w5;
            w6 ^= w3 ^ w14 ^ w8;
            w6 = w6 << 1 | w6 >>> 31;
            data[idx++] = w6;
            w7 ^= w4 ^ w15 ^ w9;
            w7 = w7 << 1 | w7 >>> 31;
            data[idx++] = w7;
            w8 ^= w5 ^ w0 ^ w10;
            w8 = w8 << 1 | w8 >>> 31;
            data[idx++] = w8;
            w9 ^= w6 ^ w1 ^ w11;
            w9 = w9 << 1 | w9 >>> 31;
            data[idx++] = w9;
            w10 ^= w7 ^ w2 ^ w12;
            w10 = w10 << 1 | w10 >>> 31;
            data[idx++] = w10;
            w11 ^= w8 ^ w3 ^ w13;
            w11 = w11 << 1 | w11 >>> 31;
            data[idx++] = w11;
            w12 ^= w9 ^ w4 ^ w14;
            w12 = w12 << 1 | w12 >>> 31;
            data[idx++] = w12;
            w13 ^= w10 ^ w5 ^ w15;
            w13 = w13 << 1 | w13 >>> 31;
            data[idx++] = w13;
            w14 ^= w11 ^ w6 ^ w0;
            w14 = w14 << 1 | w14 >>> 31;
            data[idx++] = w14;
            w15 ^= w12 ^ w7 ^ w1;
            w15 = w15 << 1 | w15 >>> 31;
            data[idx++] = w15;
        }
        int a = context[0];
        int b = context[1];
        int c = context[2];
        int d = context[3];
        int e = context[4];
        // Each step writes its new value into the variable holding the oldest word, rotates the
        // second-newest word left by 30, and frees one variable for the next step. Over six steps
        // a, b, c, d, e and k take turns, so after six the names hold their original roles with k
        // free again. Three passes cover steps 0-17; the first stage selects c or d by the bits of
        // b.
        for (int t = 0; t < 18; t += 6) {
            int k = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + data[t] + 0x5a827999;
            b = b << 30 | b >>> 2;
            e = (k << 5 | k >>> 27) + (a & b | ~a & c) + d + data[t + 1] + 0x5a827999;
            a = a << 30 | a >>> 2;
            d = (e << 5 | e >>> 27) + (k & a | ~k & b) + c + data[t + 2] + 0x5a827999;
            k = k << 30 | k >>> 2;
            c = (d << 5 | d >>> 27) + (e & k | ~e & a) + b + data[t + 3] + 0x5a827999;
            e = e << 30 | e >>> 2;
            b = (c << 5 | c >>> 27) + (d & e | ~d & k) + a + data[t + 4] + 0x5a827999;
            d = d << 30 | d >>> 2;
            a = (b << 5 | b >>> 27) + (c & d | ~c & e) + k + data[t + 5] + 0x5a827999;
            c = c << 30 | c >>> 2;
        }
        // Steps 18 and 19 are written out, then the moves below put the state back into a to e for
        // the next stage: a is step 19's value, b step 18's, and c, d, e the rotated older words.
        int k = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + data[18] + 0x5a827999;
        b = b << 30 | b >>> 2;
        e = (k << 5 | k >>> 27) + (a & b | ~a & c) + d + data[19] + 0x5a827999;
        d = b;
        b = k;
        k = e;
        e = c;
        c = a << 30 | a >>> 2;
        a = k;
        // Steps 20-37 use the XOR of three words with the second stage constant.
        for (int t = 20; t < 38; t += 6) {
            k = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + data[t] + 0x6ed9eba1;
            b = b << 30 | b >>> 2;
            e = (k << 5 | k >>> 27) + (a ^ b ^ c) + d + data[t + 1] + 0x6ed9eba1;
            a = a << 30 | a >>> 2;
            d = (e << 5 | e >>> 27) + (k ^ a ^ b) + c + data[t + 2] + 0x6ed9eba1;
            k = k << 30 | k >>> 2;
            c = (d << 5 | d >>> 27) + (e ^ k ^ a) + b + data[t + 3] + 0x6ed9eba1;
            e = e << 30 | e >>> 2;
            b = (c << 5 | c >>> 27) + (d ^ e ^ k) + a + data[t + 4] + 0x6ed9eba1;
            d = d << 30 | d >>> 2;
            a = (b << 5 | b >>> 27) + (c ^ d ^ e) + k + data[t + 5] + 0x6ed9eba1;
            c = c << 30 | c >>> 2;
        }
        // Steps 38 and 39 use the plain form: compute the new word, then shift each role down one
        // place, rotating the old b by 30.
        k = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + data[38] + 0x6ed9eba1;
        e = d;
        d = c;
        c = b << 30 | b >>> 2;
        b = a;
        a = k;
        k = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + data[39] + 0x6ed9eba1;
        e = d;
        d = c;
        c = b << 30 | b >>> 2;
        b = a;
        a = k;
        // Steps 40-57 use the majority function, in which each bit is 1 when at least two of the
        // three inputs are 1.
        for (int t = 40; t < 58; t += 6) {
            k = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + data[t] + 0x8f1bbcdc;
            b = b << 30 | b >>> 2;
            e = (k << 5 | k >>> 27) + (a & b | a & c | b & c) + d + data[t + 1] + 0x8f1bbcdc;
            a = a << 30 | a >>> 2;
            d = (e << 5 | e >>> 27) + (k & a | k & b | a & b) + c + data[t + 2] + 0x8f1bbcdc;
            k = k << 30 | k >>> 2;
            c = (d << 5 | d >>> 27) + (e & k | e & a | k & a) + b + data[t + 3] + 0x8f1bbcdc;
            e = e << 30 | e >>> 2;
            b = (c << 5 | c >>> 27) + (d & e | d & k | e & k) + a + data[t + 4] + 0x8f1bbcdc;
            d = d << 30 | d >>> 2;
            a = (b << 5 | b >>> 27) + (c & d | c & e | d & e) + k + data[t + 5] + 0x8f1bbcdc;
            c = c << 30 | c >>> 2;
        }
        // Steps 58 and 59 in the plain form close the third stage.
        k = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + data[58] + 0x8f1bbcdc;
        e = d;
        d = c;
        c = b << 30 | b >>> 2;
        b = a;
        a = k;
        k = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + data[59] + 0x8f1bbcdc;
        e = d;
        d = c;
        c = b << 30 | b >>> 2;
        b = a;
        a = k;
        // Steps 60-77 return to the XOR function with the fourth stage constant.
        for (int t = 60; t < 78; t += 6) {
            k = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + data[t] + 0xca62c1d6;
            b = b << 30 | b >>> 2;
            e = (k << 5 | k >>> 27) + (a ^ b ^ c) + d + data[t + 1] + 0xca62c1d6;
            a = a << 30 | a >>> 2;
            d = (e << 5 | e >>> 27) + (k ^ a ^ b) + c + data[t + 2] + 0xca62c1d6;
            k = k << 30 | k >>> 2;
            c = (d << 5 | d >>> 27) + (e ^ k ^ a) + b + data[t + 3] + 0xca62c1d6;
            e = e << 30 | e >>> 2;
            b = (c << 5 | c >>> 27) + (d ^ e ^ k) + a + data[t + 4] + 0xca62c1d6;
            d = d << 30 | d >>> 2;
            a = (b << 5 | b >>> 27) + (c ^ d ^ e) + k + data[t + 5] + 0xca62c1d6;
            c = c << 30 | c >>> 2;
        }
        // Steps 78 and 79 leave the final state in a to e in order.
        k = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + data[78] + 0xca62c1d6;
        e = d;
        d = c;
        c = b << 30 | b >>> 2;
        b = a;
        a = k;
        k = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + data[79] + 0xca62c1d6;
        e = d;
        d = c;
        c = b << 30 | b >>> 2;
        b = a;
        a = k;
        // Adds the block's output to the chaining words modulo 2^32.
        context[0] += a;
        context[1] += b;
        context[2] += c;
        context[3] += d;
        context[4] += e;
    }

}
