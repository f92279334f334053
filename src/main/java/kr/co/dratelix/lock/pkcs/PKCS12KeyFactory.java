package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.SecretKeyFactorySpi;
import kr.co.dratelix.javax.crypto.spec.PBEKeySpec;
import kr.co.dratelix.lock.provider.key.PBEKeyBMP;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * PKCS #12 키 팩토리
 */
public final class PKCS12KeyFactory extends SecretKeyFactorySpi {

    /**
     * This is filled on first use and never cleared. Threads racing on the first call may each
     * look the class up and store the same result.
     */
    private static Class keySpecCls;

    /** {@inheritDoc} */
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PBEKeySpec) {
            return new PBEKeyBMP((PBEKeySpec) keySpec);
        }
        else {
            throw new InvalidKeySpecException("PBEKeySpec만 가능합니다.");
        }
    }

    /** {@inheritDoc} */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (key instanceof PBEKeyBMP) {
            // 키 스펙 클래스는 처음 사용할 때 이름으로 찾아 보관한다.
            final Class cls = keySpecCls != null ? keySpecCls : (keySpecCls = getCls("kr.co.dratelix.javax.crypto.spec.PBEKeySpec"));
            // The requested class must be the looked-up class or one of its subclasses.
            if (cls.isAssignableFrom(keySpec)) {
                return new PBEKeySpec(((PBEKeyBMP)key).getKey());
            }
            else {
                throw new InvalidKeySpecException("키를 KeySpec으로 변환할 수 없습니다.");
            }
        }
        else {
            throw new InvalidKeySpecException("PBEKey만 변환이 가능합니다.");
        }
    }

    /** {@inheritDoc} */
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        // The encoded bytes are decoded with the platform default charset, so non-ASCII passwords
        // depend on that charset.
        return new PBEKeyBMP(new String(key.getEncoded()).toCharArray());
    }

    private static Class getCls(String cls) {
        try {
            return Class.forName(cls);
        }
        catch (ClassNotFoundException e) {
            // The checked exception is raised as an Error so callers need not declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
