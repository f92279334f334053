package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * SEED 알고리즘을 위한 키 명세입니다.
 */
public class SEEDKeySpec implements KeySpec
{
    public static final int SEED_KEY_LEN = 16;

    private byte[] key_;


    /**
     * SEED 키의 내용을 포함하는 바이트 배열로부터 새 SEEDKeySpec를 생성합니다.
     * @param key 16-바이트 키를 포함하는 배열
     * @exception InvalidKeyException 키가 유효하지 않은 경우
     */
    public SEEDKeySpec(byte[] key) throws InvalidKeyException {
        this(key, 0);
    }


    /**
     * SEED 키의 내용을 포함하는 바이트 배열의 시작부로부터 새 SEEDKeySpec를 생성합니다.
     * @param key 16-바이트 배열을 포함하는 배열
     * @param offset 16-바이트 배열의 시작 위치
     * @exception InvalidKeyException 키가 유효하지 않은 경우
     */
    public SEEDKeySpec(byte[] key, int offset) throws InvalidKeyException {
        // At least 16 bytes must remain from offset; only those 16 are copied.
        if (key.length - offset < SEED_KEY_LEN) {
            throw new InvalidKeyException("부적당한 크기입니다.");
        }
        key_ = new byte[SEED_KEY_LEN];
        System.arraycopy(key, offset, key_, 0, SEED_KEY_LEN);
    }


    /**
     * SEED 키를 반환합니다.
     *
     * @see #SEEDKeySpec(byte[])
     */
    public byte[] getKey() {
        // A copy is returned so callers cannot alter the stored key.
        return key_.clone();
    }


    /**
     * 주어진 키의 패리티 비트가 조정되었는지 검사합니다.
     *
     * 여기서 필요하지 않으며, 호출되면 항상 RuntimeException을 던집니다.
     */
    public static boolean isParityAdjusted(byte[] key, int offset)
         throws InvalidKeyException
    {
         throw new RuntimeException("메소드가 아직 구현되지 않았습니다.");
    }
}
