package kr.co.dratelix.lock.provider.key;

/**
 * RC4 키 생성기: 40~2048 비트, 기본 128 비트
 */
public class RC4KeyGenerator extends VarLenKeyGenerator {

    public RC4KeyGenerator() {
        super("RC4", 40, 2048, 128);
    }
}
