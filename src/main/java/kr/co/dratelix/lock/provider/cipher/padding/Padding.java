package kr.co.dratelix.lock.provider.cipher.padding;

/**
 * 블록 암호의 패딩
 */
public abstract class Padding {

    protected final int blockSize;

    protected Padding(int blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * buf[off+len] 부터 1~blockSize 바이트의 패딩을 쓴다.
     * @return 패딩 바이트 수
     */
    public abstract int pad(byte[] buf, int off, int len);

    /**
     * @return 패딩을 뺀 데이터 길이
     * @exception IllegalArgumentException 패딩이 올바르지 않은 경우 (BlockCipher가
     *            BadPaddingException으로 바꾼다)
     */
    public abstract int unpad(byte[] buf, int off, int len);

    public abstract String getName();

    /** 패딩 바이트 수 n (1~blockSize)을 확인한다. */
    int check(int n, int len) {
        if (n < 1 || n > blockSize || n > len)
            throw new IllegalArgumentException("패딩이 올바르지 않습니다.");
        return len - n;
    }
}
