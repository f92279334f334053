/*
 * Sets up the key material generator with the value 2 and SHA-1.
 */
package kr.co.dratelix.lock.pkcs;

/**
 * PKCS #12 IV 생성기
 */
public class PKCS12IvGenerator extends KeyMaterialGenerator {

    public PKCS12IvGenerator() {
        super(2, "SHA-1");
    }

}
