/*
 * Converts between PBEKeySpec password specs and PBEKeyBMP secret keys for a secret-key factory
 * engine. Generation wraps a PBEKeySpec in a PBEKeyBMP. Getting a key spec reverses this by
 * building a PBEKeySpec from the key's getKey result. Translation builds a PBEKeyBMP from any
 * secret key's encoded bytes. Other spec or key types raise InvalidKeySpecException.
 */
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
        // Only PBEKeyBMP keys, the type the generate path returns, can be turned back into a spec.
        if (key instanceof PBEKeyBMP) {
            // The requested class must be PBEKeySpec or one of its subclasses.
            if (PBEKeySpec.class.isAssignableFrom(keySpec)) {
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
        // Reads the encoded bytes as text in the platform default charset to get the password
        // characters.
        return new PBEKeyBMP(new String(key.getEncoded()).toCharArray());
    }


}
