package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.SecretKeyFactorySpi;
import kr.co.dratelix.javax.crypto.spec.PBEKeySpec;
import kr.co.dratelix.lock.provider.key.PBEKey;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * 사용자의 암호로부터 비밀 키를 생성하고 그 키의 명세를 제공하는 방법을 정의한
 * 추상 클래스를 확장해 사용자 비밀 키의 생성에만 사용되는 클래스이다.
 * 
 */
public final class PKCS5KeyFactory extends SecretKeyFactorySpi {

    /**
     * 암호로부터 생성된 비밀 키를 반환한다.
     * 
     * @param keySpec
     *            키 생성을 위해 필요한 암호 정보를 가지고 있는
     *            {@link kr.co.dratelix.javax.crypto.spec.PBEKeySpec PBEKeySpec}
     *            객체
     * 
     * @return 생성된 비밀 키
     * 
     * @exception InvalidKeySpecException
     *                <code>PBEKeySpec</code>이 아닐 때 던져진다.
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        // Any other spec type is rejected. A null keySpec fails the instanceof test and is
        // rejected the same way.
        if (keySpec instanceof PBEKeySpec) {
            return new PBEKey((PBEKeySpec) keySpec);
        }
        throw new InvalidKeySpecException("PBEKeySpec만 허용됩니다.");
    }

    /**
     * 지정된 비밀 키의 정보를 반환한다.
     * 
     * @param secret
     *            정보를 추출할 비밀 키
     * @param classSpec
     *            정보를 담아낼 명세 클래스 타입
     * 
     * @return 생성된 비밀 키의 정보를 가지고 있는
     *         {@link kr.co.dratelix.javax.crypto.spec.PBEKeySpec PBEKeySpec} 객체
     * 
     * @exception InvalidKeySpecException
     *                암호로부터 생성된 비밀 키가 아닐 경우와
     *                <code>classSpec</code>이 <code>PBEKeySpec</code>
     *                형식이 아닐 때 던져진다.
     */
    protected KeySpec engineGetKeySpec(SecretKey secret, Class classSpec)
            throws InvalidKeySpecException {
        if (secret instanceof PBEKey) {
            // Accepts classSpec when it is PBEKeySpec or a subtype of it. A null
            // classSpec makes isAssignableFrom throw NullPointerException.
            if (PBEKeySpec.class.isAssignableFrom(classSpec)) {
                return new PBEKeySpec(((PBEKey) secret).getKey());
            }
            throw new InvalidKeySpecException("키를 KeySpec으로 변환할 수 없습니다.");
        }
        throw new InvalidKeySpecException("PBEKey만 변환할 수 있습니다.");
    }

    /**
     * 입력 키의 인코딩된 바이트열을 암호로 하는 새 비밀 키를 반환한다.
     */
    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException {
        // The key's encoded bytes, decoded with the platform default charset, become the password
        // characters.
        return new PBEKey(new String(key.getEncoded()).toCharArray());
    }


}
