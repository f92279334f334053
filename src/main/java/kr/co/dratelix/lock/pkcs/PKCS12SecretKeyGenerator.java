package kr.co.dratelix.lock.pkcs;

/**
 * PKCS12 표준으로 키와 초기화 벡터를 자동 생성하는 방법을 제공한다.
 * 
 */
public class PKCS12SecretKeyGenerator extends KeyMaterialGenerator {
    /**
     * KeyGenerator 방식을 초기화한다.
     */
    public PKCS12SecretKeyGenerator() {
        // The digest is fixed to SHA-1 for every instance, and nothing here can change it.
        super(1, "SHA-1");
    }
}
