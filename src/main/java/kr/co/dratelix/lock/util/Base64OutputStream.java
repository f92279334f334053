/*
 * Encodes every byte written to it as Base64 characters sent to the wrapped stream. Both write
 * methods feed encodeB64, which copies input into a 1024-byte buffer, turns each whole 3-byte
 * group into four 6-bit indexes looked up in ALPHABET, and keeps the zero to two bytes left over
 * at the front of the buffer, counted by offset, for the next call. flush must be called, directly
 * or through FilterOutputStream.close, to write those last bytes with padding. When line breaking
 * is on, lineLength tracks the current line so CRLF goes in after every 64 characters.
 */
package kr.co.dratelix.lock.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    /**
     * Entry i is the output byte for the 6-bit value i; Base64InputStream builds its decoding
     * table from this same array, so the two classes stay in step only while both use it.
     */
    static final byte [] ALPHABET = {
        0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B,
        0x4C, 0x4D, 0x4E, 0x4F, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56,
        0x57, 0x58, 0x59, 0x5A, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67,
        0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70, 0x71, 0x72,
        0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x30, 0x31, 0x32,
        0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x2B, 0x2F, 0x3D
    };
    private static final byte [] CRLF = {0x0d, 0x0a};
    /**
     * Number of valid bytes in buf during one pass of encodeB64, leftovers included; it has no
     * meaning between calls.
     */
    private int bsize = -1;
    /**
     * Between calls, the count of unencoded bytes (0 to 2) waiting at buf[0..offset); inside the
     * encoding loop, the position of the next group.
     */
    private int offset = 0;
    private byte[] oneByte = new byte[1];
    private byte[] buf = new byte[1024];
    private boolean breakline = false;
    private int lineLength = 0;
    private static final int BSIZE = 1024;


    /**
     * Creates a Base64 encoding output stream without line breaks.
     */
    public Base64OutputStream(OutputStream out) {
        super(out);
        breakline = false;
        lineLength = 0;
    }

    /**
     * Creates a Base64 encoding output stream.
     * If setLineBreak is true, CRLF line breaks are inserted into the output.
     */
    public Base64OutputStream(OutputStream out, boolean setLineBreak) {
        super(out);
        breakline = setLineBreak;
        lineLength = 0;
    }

    private void encodeB64(byte [] bytes, int off, int length)
        throws IOException {
        while (length > 0) {
            // Leftover bytes fill the first offset slots, so only BSIZE - offset new bytes fit;
            // e.g. offset 2, length 5000 gives bsize 1022, then 1024 after adding offset.
            bsize = Math.min(BSIZE - offset, length);
            System.arraycopy(bytes, off,
                             buf, offset, bsize);
            length -= bsize;
            off += bsize;
            bsize += offset;
            offset = 0;

            // Only whole groups are encoded: with bsize 1024 the loop encodes 341 groups and stops
            // at offset 1023, leaving one byte.
            while (offset + 3 <= bsize) {
                // Example: bytes 0x4D 0x61 0x6E give indexes 19, 22, 5 and 46.
                int one   = oneB64(buf, offset);
                int two   = twoB64(buf, offset);
                int three = threeB64(buf, offset);
                int four  = fourB64(buf, offset);
                if (breakline == true) {
                    // lineLength counts the characters written on the current line
                    switch (lineLength) {
                        // Each case puts the CRLF where the line reaches 64 characters and sets
                        // lineLength to the count after the break.
                        case 61:
                            out.write(ALPHABET[one]);
                            out.write(ALPHABET[two]);
                            out.write(ALPHABET[three]);
                            out.write(CRLF);
                            out.write(ALPHABET[four]);
                            lineLength = 1;
                            break;

                        case 62:
                            out.write(ALPHABET[one]);
                            out.write(ALPHABET[two]);
                            out.write(CRLF);
                            out.write(ALPHABET[three]);
                            out.write(ALPHABET[four]);
                            lineLength = 2;
                            break;

                        case 63:
                            out.write(ALPHABET[one]);
                            out.write(CRLF);
                            out.write(ALPHABET[two]);
                            out.write(ALPHABET[three]);
                            out.write(ALPHABET[four]);
                            lineLength = 3;
                            break;

                        // lineLength starts at 0 and grows by 4, so after 16 groups it is 64 and the next
                        // group starts a new line.
                        case 64:
                            out.write(CRLF);
                            out.write(ALPHABET[one]);
                            out.write(ALPHABET[two]);
                            out.write(ALPHABET[three]);
                            out.write(ALPHABET[four]);
                            lineLength = 4;
                            break;

                        default:
                            out.write(ALPHABET[one]);
                            out.write(ALPHABET[two]);
                            out.write(ALPHABET[three]);
                            out.write(ALPHABET[four]);
                            lineLength += 4;
                    }
                } else {
                    out.write(ALPHABET[one]);
                    out.write(ALPHABET[two]);
                    out.write(ALPHABET[three]);
                    out.write(ALPHABET[four]);
                }
                offset += 3;
            }

            // keep the unencoded remainder at the start of the buffer
            for (int i = 0; i < 3; i++) {
                // Moves the remainder to the front and zero-fills the slots after it, so flush
                // reads zero bits for the missing bytes; with bsize 1024 and offset 1023, buf[0]
                // gets buf[1023] and buf[1], buf[2] become 0.
                buf[i] = i < bsize - offset ? buf[offset + i] : 0x00;
            }
            // Now the remainder count, 1 in the example above, which the next write or flush picks
            // up.
            offset = bsize - offset;
        }
    }

    public void flush() throws IOException {
        // One pending byte gives 2 characters plus 2 padding, two give 3 plus 1; then out is
        // flushed. A mid-stream call yields separately padded runs.
        switch (offset) {
            case 1:
                out.write(ALPHABET[oneB64(buf, 0)]);
                out.write(ALPHABET[twoB64(buf, 0)]);
                out.write(0x3D);
                out.write(0x3D);
                break;
            case 2:
                out.write(ALPHABET[oneB64(buf, 0)]);
                out.write(ALPHABET[twoB64(buf, 0)]);
                out.write(ALPHABET[threeB64(buf, 0)]);
                out.write(0x3D);
                break;
            default:
        }
        // Clearing the count keeps the padded bytes from being encoded a second time by a later
        // write or flush.
        offset = 0;
        out.flush();
    }

    private static final int fourB64(byte[] buf, int offset) {
        // Low six bits of the third byte of the group.
        return buf[offset + 2] & 0x3F;
    }

    private final int oneB64(byte[] buf, int offset) {
        // Top six bits of the first byte, shifted down to the range 0 to 63.
        return (buf[offset] & 0xFC) >> 2;
    }

    private final int threeB64(byte[] buf, int offset) {
        // Low four bits of the second byte joined with the top two bits of the third.
        return ((buf[offset + 1] & 0x0F) << 2) | ((buf[offset + 2] & 0xC0) >>> 6);
    }

    private final int twoB64(byte[] buf, int offset) {
        // Low two bits of the first byte joined with the top four bits of the second.
        return ((buf[offset] & 0x03) << 4) | ((buf[offset + 1] & 0xF0) >>> 4);
    }

    public synchronized void write(byte[] buf, int offset, int length)
        throws IOException {
        encodeB64(buf, offset, length);
    }

    /**
     * Writes the low byte of c.
     */
    public synchronized void write(int c) throws IOException {
        // The cast keeps only the low eight bits of c; the higher bits are dropped.
        oneByte[0] = (byte) c;
        encodeB64(oneByte, 0, 1);
    }

}
