package kr.co.dratelix.lock.provider.cipher.padding;

/**
 * SSL3 패딩: n = blockSize - len % blockSize 바이트를 쓰고, 마지막 바이트는 n - 1 (패딩 길이)이다.
 */
public class SSL3 extends Padding {

    public SSL3(int blockSize) {
        super(blockSize);
    }

    public int pad(byte[] buf, int off, int len) {
        int n = blockSize - len % blockSize;
        for (int i = 0; i < n; i++)
            buf[off + len + i] = (byte) (n - 1);
        return n;
    }

    public int unpad(byte[] buf, int off, int len) {
        return check(len > 0 ? (buf[off + len - 1] & 0xFF) + 1 : 0, len);
    }

    public String getName() {
        return "SSL3Padding";
    }
}
