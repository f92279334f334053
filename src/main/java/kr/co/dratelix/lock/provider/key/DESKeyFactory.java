package kr.co.dratelix.lock.provider.key;

import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.SecretKeyFactorySpi;
import kr.co.dratelix.javax.crypto.spec.DESKeySpec;
import kr.co.dratelix.javax.crypto.spec.DESedeKeySpec;
import kr.co.dratelix.javax.crypto.spec.SecretKeySpec;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * DES 알고리즘을 위한 키 팩토리입니다.
 */
public final class DESKeyFactory extends SecretKeyFactorySpi
{
    /**
     * Creates a DESKeyFactory object.
     */
    public DESKeyFactory() {
    }


    /**
     * 주어진 키 명세를 <CODE>SecretKey</CODE> 객체로 생성합니다.
     * <p>키 명세는 <CODE>DESKeySpec</CODE> 이나 <CODE>SecretKeySpec</CODE>이어야 합니다.
     * @param keySpec 생성하고자 하는 키 명세
     * @return the generated secret key.
     * @exception InvalidKeySpecException 지원되지 않는 기반 키 명세인 경우
     */
     protected SecretKey engineGenerateSecret(KeySpec keySpec)
        throws InvalidKeySpecException
     {
        // SecretKeySpec is checked first, and its algorithm name is carried over as given.
        if (keySpec instanceof SecretKeySpec)
            return new RawSecretKey((SecretKeySpec)keySpec);

        else if (keySpec instanceof DESKeySpec) {
            DESKeySpec dks = (DESKeySpec)keySpec;

            // A DES spec always yields a RawSecretKey with algorithm "DES".
            return new RawSecretKey(dks.getKey(), "DES");
        }
        else {
            throw new InvalidKeySpecException("DESKeySpec 또는 SecretKeySpec만 허용됩니다.");
        }
     }


    /**
     * 지정된 기반 키 명세로 비밀키 객체를 반환합니다.
     * @param key 비밀키
     * @param keySpec 키 명세
     * @return 비밀키의 내부값
     * @exception InvalidKeySpecException 기반 키 명세가 해당 비밀키와 맞지 않는 경우
     */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
        throws InvalidKeySpecException
    {
        try {
            // The checks run in this order and the first assignable spec class wins.
            if (DESKeySpec.class.isAssignableFrom(keySpec))
            {
                return new DESKeySpec(key.getEncoded());
            }
            if (DESedeKeySpec.class.isAssignableFrom(keySpec))
            {
                return new DESedeKeySpec(key.getEncoded());
            }
            if (SecretKeySpec.class.isAssignableFrom(keySpec))
            {
                return new SecretKeySpec(key.getEncoded(), key .getAlgorithm());
            }
            throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.");
        }
        catch (InvalidKeyException e) {
            // An InvalidKeyException from building a spec, for example from bytes too short for
            // it, is reported as InvalidKeySpecException.
            throw new InvalidKeySpecException("키 명세가 유효하지 않습니다.");
        }
    }


    /**
     * 입력 키를 새 키 객체로 변환합니다.
     * @param key 입력키
     * @return 대응되는 변환된 비밀키
     * @exception InvalidKeyException 입력키가 유효하지 않을 경우
     */
    protected SecretKey engineTranslateKey(SecretKey key)
        throws InvalidKeyException
    {
        // Copies the encoded bytes and algorithm name into a new RawSecretKey.
        return new RawSecretKey(key.getEncoded(), key.getAlgorithm());
    }

}
