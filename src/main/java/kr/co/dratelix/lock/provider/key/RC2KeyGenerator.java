package kr.co.dratelix.lock.provider.key;

/**
 * RC2 키 생성기: 40~1024 비트, 기본 128 비트
 */
public class RC2KeyGenerator extends VarLenKeyGenerator {

    public RC2KeyGenerator() {
        super("RC2", 40, 1024, 128);
    }
}
