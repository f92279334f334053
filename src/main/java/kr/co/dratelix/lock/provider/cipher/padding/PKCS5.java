/*
 * Pads and unpads block-cipher data the PKCS#5 way. pad appends n bytes that each hold n. unpad
 * reads n from the last byte, lets check validate its range, and then requires every padding byte
 * to equal n.
 */
package kr.co.dratelix.lock.provider.cipher.padding;

/**
 * PKCS#5 패딩: n = blockSize - len % blockSize 바이트를 값 n으로 채운다.
 */
public class PKCS5 extends Padding {

    public PKCS5(int blockSize) {
        super(blockSize);
    }

    public int pad(byte[] buf, int off, int len) {
        // n is always between 1 and blockSize, so buf needs n free bytes after off+len. With
        // blockSize 8, len 13 gives n 3, and len 16 adds a full block of 8.
        int n = blockSize - len % blockSize;
        for (int i = 0; i < n; i++)
            buf[off + len + i] = (byte) n;
        return n;
    }

    public int unpad(byte[] buf, int off, int len) {
        int n = len > 0 ? buf[off + len - 1] & 0xFF : 0;
        int data = check(n, len);
        for (int i = data; i < len; i++)
            if ((buf[off + i] & 0xFF) != n)
                throw new IllegalArgumentException("패딩이 올바르지 않습니다.");
        return data;
    }

    public String getName() {
        return "PKCS5Padding";
    }
}
