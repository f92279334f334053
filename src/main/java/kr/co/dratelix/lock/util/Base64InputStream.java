package kr.co.dratelix.lock.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decodes Base64 encoded data.
 *
 * <blockquote><pre>
 *     Base64InputStream b64input = new Base64InputStream(in);
 * </pre></blockquote>
 */
public class Base64InputStream extends FilterInputStream {

    /**
     * The markers are negative so they cannot clash with alphabet values 0 to 64.
     */
    private static final int ERROR     = -1;
    private static final int IGNORE    = -2;
    /**
     * setDecodingTable never assigns NOTIFY. Only a subclass editing decodingTable can make read
     * call notify.
     */
    private static final int NOTIFY    = -3;

    private boolean  ignoreIVC;

    private boolean  closed = false;
    private int      restSize;
    private int      b64Index;
    private byte []  nextB64Bytes = new byte[1];
    private byte []  base64Alphas = new byte[4];
    private byte []  base64Values = new byte[4];
    /**
     * Each instance has its own table, filled in the constructor. Subclasses may change entries
     * afterwards.
     */
    protected int [] decodingTable = new int[256];

    /**
     * Decodes a Base64 encoded input stream.
     * A character outside the Base64 alphabet causes an error.
     * @param in
     */
    public Base64InputStream(InputStream in) {
        super(in);
        ignoreIVC = false;

        setDecodingTable(decodingTable);
    }

    /**
     * Decodes a Base64 encoded input stream.
     * @param in
     * @param ignoreInvalidChars
     * <li>    true: characters outside the Base64 alphabet are skipped
     * <li>    false: a character outside the Base64 alphabet causes an error
     */
    public Base64InputStream(InputStream in, boolean ignoreInvalidChars) {
        super(in);
        this.closed = false;
        this.ignoreIVC = ignoreInvalidChars;

        setDecodingTable(decodingTable);
    }

    /**
     * Fills the decoding table with the Base64 value of every character.
     * @param decoding
     */
    private static void setDecodingTable(int [] decoding) {
        // Every byte value starts as ERROR. Only alphabet entries and the two skipped bytes are
        // changed after this.
        for (int i = 0; i < decoding.length; i++) {
            decoding[i] = ERROR;
        }

        byte [] alphabet = Base64OutputStream.ALPHABET;

        // index the table by alphabet character
        for (int i = 0; i < alphabet.length; i++) {
            byte k = alphabet[i];
            // Each entry maps to its index. The table's last entry maps to 64, which read treats
            // as padding.
            decoding[k] = i;
        }

        // CR and LF are skipped
        decoding[0x0D] = IGNORE;
        decoding[0x0A] = IGNORE;
    }

    /**
     * Decodes the i-th (1 to 3) byte of a group of four Base64 values.
     * @param i
     * @return
     */
    private static final int toOctetByte(byte [] b, int i) {
        // Joins four 6-bit values into 24 bits and returns byte i. For values 0 and 16, byte 1 is
        // (0<<2)|(16>>>4) = 1.
        switch (i) {
            case 1:
                return ((b[0] & 0x3f) << 2) | ((b[1] & 0x30) >>> 4);
            case 2:
                return ((b[1] & 0x0f) << 4) | ((b[2] & 0x3c) >>> 2);
            case 3:
                return ((b[2] & 0x03) << 6) |  (b[3] & 0x3f);
            default:
                return 0;
        }
    }

    /**
     * Called when a character marked NOTIFY is found at the start of a group.
     * @param b
     * @throws IOException
     */
    protected void notify(byte [] b) throws IOException {
    }

    /**
     * Reads one decoded byte.
     * Returns -1 at the end of the stream.
     *
     * @exception Base64Exception if the input is not valid Base64
     * @exception IOException IO Error
     */
    public int read() throws IOException, Base64Exception {
        // Uses the group-buffered path. The & 0xFF maps the byte to 0..255, so -1 only ever means
        // end of stream.
        if (read(nextB64Bytes, 0, 1) < 0)
            return -1;
        return (nextB64Bytes[0] & 0xFF);
    }

    /**
     * Reads up to length decoded bytes into buffer.
     * Returns -1 if no more bytes can be read; otherwise the number of
     * bytes read, even if the end of the stream was reached.
     *
     * @exception Base64Exception if the input is not valid Base64
     * @exception IOException IO Error
     */
    public int read(byte [] buffer, int offset, int length)
        throws IOException, Base64Exception {
        if (length == 0)
            return 0;
        if (closed)
            return -1;

        int size = 0;
        int index = 0;
        while (true) {
            // restSize is the number of decoded bytes in the current group. b64Index counts how
            // many have been handed out.
            if (b64Index >= restSize) {
                // read and decode the next group of four Base64 characters
                b64Index = 0;
                // Loops until four values are collected. Short reads and skipped characters do not
                // advance index, so more reads follow.
                for (; index < 4;) {
                    int iLen = in.read(base64Alphas, 0, 4 - index);

                    // End of input on a group boundary is a normal end. End of input inside a
                    // group throws, even if bytes were already copied to buffer.
                    if (iLen == -1) {
                        if (index == 0) {
                            closed = true;
                            // closed makes every later call return -1 without reading in.
                            return (size == 0 ? -1 : size);
                        } else {
                            throw new Base64Exception("\uae38\uc774\uac00 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
                        }
                    }

                    for (int i = 0; i < iLen; i++) {
                        int iAlpha = decodingTable[base64Alphas[i] & 0xFF];

                        if (iAlpha >= 0) {
                            base64Values[index++] = (byte) iAlpha;
                        } else if (iAlpha == ERROR && ignoreIVC == false) {
                            throw new Base64Exception("Base64\uc5d0\uc11c \uc0ac\uc6a9\ub418\uc9c0 \uc54a\ub294 \ubb38\uc790 '"
                             + (char) base64Alphas[i] + "'\uac00 \ubc1c\uacac\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                        } else if (iAlpha == NOTIFY) {
                            if (index == 0) {
                                // The remaining characters of this chunk are not decoded. Reading
                                // continues with the next chunk.
                                notify(base64Alphas);
                                break;
                            } else {
                                throw new Base64Exception("Base64\uc5d0\uc11c \uc0ac\uc6a9\ub418\uc9c0 \uc54a\ub294"
                                 + " \ubb38\uc790 '" + (char) base64Alphas[i]
                                 + "'\uac00 \ubc1c\uacac\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                            }

                        }
                    }
                }

                // value 64 is the padding character
                if (base64Values[2] == 0x40) {
                    // Padding in the third place requires padding in the fourth. For values
                    // 16,16,64,64 the group gives 1 byte.
                    if (base64Values[3] != 0x40)
                        throw new Base64Exception("\ud328\ub529\uc774 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
                    restSize = 1;
                } else if (base64Values[3] == 0x40) {
                    // A single padding value leaves 2 decoded bytes.
                    restSize = 2;
                } else {
                    restSize = 3;
                }
                // Resets the count for the next group. b64Index was already reset when this group
                // started.
                index = 0;
            } else {
                // The pre-increment passes 1..3 to toOctetByte. Undelivered bytes of the group
                // stay for the next call.
                buffer[offset + (size++)] = (byte) toOctetByte(base64Values, ++b64Index);
                if (size >= length)
                    return size;
            }

        }
    }
}
