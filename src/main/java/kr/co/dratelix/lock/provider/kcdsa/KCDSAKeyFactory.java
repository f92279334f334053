/*
 * Converts between KCDSA key objects and their specifications. Value specs or PKCS#8 / X.509
 * encoded specs become KCDSAPrivateKey or KCDSAPublicKey, and keys are turned back into value or
 * encoded specs on request. Dispatch uses instanceof on the incoming spec or key and
 * isAssignableFrom on the requested spec class. Any other input raises InvalidKeySpecException, or
 * InvalidKeyException when translating.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import java.math.BigInteger;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.KeyFactorySpi;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;
import kr.co.dratelix.security.spec.PKCS8EncodedKeySpec;
import kr.co.dratelix.security.spec.X509EncodedKeySpec;

/**
 * `KCDSAKeyFactory'는 KCDSA 키 명세와 키 객체 사이의 변환을 지원한다.
 * KCDSAPublicKeySpec, KCDSAPrivateKeySpec,
 * PKCS8EncodedKeySpec, X509EncodedKeySpec 의 4개 클래스만을 지원한다.
 *
 */
public final class KCDSAKeyFactory extends KeyFactorySpi {

    /**
     * 개인키 명세를 활용하여 개인키 객체를 생성.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException {

        // The catch covers only InvalidKeyException from the key constructors; the
        // unsupported-spec InvalidKeySpecException thrown below passes through with its own
        // message.
        try {
            if (keySpec instanceof KCDSAPrivateKeySpec) {

                return new KCDSAPrivateKey((KCDSAPrivateKeySpec) keySpec);
            } else if (keySpec instanceof PKCS8EncodedKeySpec) {

                return new KCDSAPrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
            } else {
                throw new InvalidKeySpecException("KCDSA 키 명세만 허용됩니다.");
            }
        } catch (InvalidKeyException e) {
            // The constructor's exception is replaced by a generic message, and its cause is not
            // attached.
            throw new InvalidKeySpecException( "유효하지 않은 키 명세입니다.");
        }
    }

    /**
     * 공개키 명세를 활용하여 공개키 객체를 생성.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException {
        try {
            if (keySpec instanceof KCDSAPublicKeySpec) {

                return new KCDSAPublicKey((KCDSAPublicKeySpec) keySpec);
            } else if (keySpec instanceof X509EncodedKeySpec) {

                // The encoded bytes are parsed by the KCDSAPublicKey byte constructor; a parse
                // failure arrives as InvalidKeyException and is converted below.
                return new KCDSAPublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
            } else {
                throw new InvalidKeySpecException("KCDSA 키 명세만 허용됩니다.");
            }
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException( "유효하지 않은 키 명세입니다.");
        }
    }

    /**
     * Key를 KeySpec으로 변환.
     */
    protected KeySpec engineGetKeySpec(Key key , Class classSpec)
            throws InvalidKeySpecException {

        if ( key instanceof KCDSAPublicKey ) {

            // isAssignableFrom is true when the requested class is KCDSAPublicKeySpec itself or a
            // subclass of it.
            if ( KCDSAPublicKeySpec.class.isAssignableFrom( classSpec ) ) {
                KCDSAPublicKey kcdsaPubKey = (KCDSAPublicKey)key;
                KCDSAParameters pubParams = kcdsaPubKey.getParams();
                // The value spec flattens the key into y, p, q and g.
                return new KCDSAPublicKeySpec( kcdsaPubKey.getY() , pubParams.getP() ,
                        pubParams.getQ() , pubParams.getG() );
            }
            else if ( X509EncodedKeySpec.class.isAssignableFrom( classSpec ) ) {
                // Wraps the key's own encoding in the spec.
                return new X509EncodedKeySpec( key.getEncoded() );
            } else
                throw new InvalidKeySpecException( "키를 키 명세로 변환할 수 없습니다." );
        } else if ( key instanceof KCDSAPrivateKey ) {
            // Private keys follow the same two branches, returning either x with p, q, g or the
            // PKCS#8 encoding.
            KCDSAPrivateKey kcdsaPrivKey = (KCDSAPrivateKey)key;

            if ( KCDSAPrivateKeySpec.class.isAssignableFrom( classSpec ) ) {
                KCDSAParameters privParams = kcdsaPrivKey.getParams();
                return new KCDSAPrivateKeySpec( kcdsaPrivKey.getX() , privParams.getP() ,
                        privParams.getQ() , privParams.getG() );
            }
            else if ( PKCS8EncodedKeySpec.class.isAssignableFrom( classSpec ) )
                return new PKCS8EncodedKeySpec( kcdsaPrivKey.getEncoded() );
            else
                throw new InvalidKeySpecException( "키를 키 명세로 변환할 수 없습니다." );
        } else
            throw new InvalidKeySpecException( "KCDSA 키만 변환할 수 있습니다.." );
    }

    /**
     * Key를 같은 알고리즘, 키 명세 조건일 때，다른 제공자로 부터 키를 변환.
     */
    protected Key engineTranslateKey(Key key)
            throws InvalidKeyException {
        // Builds a new key of this provider's class from y or x and the same KCDSAParameters. Only
        // KCDSAPublicKey and KCDSAPrivateKey instances are accepted, so other key classes are
        // rejected even for the same algorithm.
        if (key instanceof KCDSAPublicKey) {
            BigInteger y = ((KCDSAPublicKey) key).getY();
            KCDSAParameters pubParams = ((KCDSAPublicKey) key).getParams();
            return new KCDSAPublicKey(y, pubParams);
        } else if (key instanceof KCDSAPrivateKey) {
            BigInteger x = ((KCDSAPrivateKey) key).getX();
            KCDSAParameters privParams = ((KCDSAPrivateKey) key).getParams();
            return new KCDSAPrivateKey(x, privParams);
        } else {
            throw new InvalidKeyException("KCDSAPublicKey와 KCDSAPrivateKey 타입만 변환이 가능합니다.");
        }
    }

}
