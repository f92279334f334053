package kr.co.dratelix.lock.pkcs;

/**
 * PKCS #12 MAC 키 생성기
 */
public class PKCS12MacKeyGenerator extends KeyMaterialGenerator {

    public PKCS12MacKeyGenerator() {
        // ID 3 selects MAC key material in PKCS #12 derivation, hashed with SHA-1.
        super(3, "SHA-1");
    }

}
