/*
 * Converts Diffie-Hellman keys between this package's DHPublicKey and DHPrivateKey objects and key
 * specifications. Parameter specs carry x or y plus p, g and l, while X.509 and PKCS#8 specs carry
 * the encoded bytes. The generate methods build keys from either kind of spec, engineGetKeySpec
 * goes the other way, and engineTranslateKey rebuilds a key from its value and parameters.
 */
package kr.co.dratelix.lock.provider.dh;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;
import kr.co.dratelix.javax.crypto.spec.DHPrivateKeySpec;
import kr.co.dratelix.javax.crypto.spec.DHPublicKeySpec;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.KeyFactorySpi;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;
import kr.co.dratelix.security.spec.PKCS8EncodedKeySpec;
import kr.co.dratelix.security.spec.X509EncodedKeySpec;

/****************************************************************************
 * 
 * DHKeyFactory
 * 
 ****************************************************************************
 */
public final class DHKeyFactory extends KeyFactorySpi {

    /**
     * Accepts a DHPrivateKeySpec or a PKCS8EncodedKeySpec. An InvalidKeyException raised while
     * building the key is rethrown as InvalidKeySpecException, so callers see only the spec
     * exception type.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException {
        PrivateKey key = null;

        try {
            if (keySpec instanceof DHPrivateKeySpec) {
                key = new DHPrivateKey((DHPrivateKeySpec) keySpec);
            } else if (keySpec instanceof PKCS8EncodedKeySpec) {
                key = new DHPrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
            } else {
                throw new InvalidKeySpecException("DH 키 명세만 허용됩니다.");
            }
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException("키 명세가 유효하지 않습니다.");
        }

        return key;
    }

    /**
     * Mirrors engineGeneratePrivate for public keys, taking a DHPublicKeySpec or the encoded bytes
     * of an X509EncodedKeySpec.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException {
        PublicKey key = null;

        try {
            if (keySpec instanceof DHPublicKeySpec) {
                key = new DHPublicKey((DHPublicKeySpec) keySpec);
            } else if (keySpec instanceof X509EncodedKeySpec) {
                key = new DHPublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
            } else {
                throw new InvalidKeySpecException("DH 키 명세만 허용됩니다.");
            }
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException("키 명세가 유효하지 않습니다.");
        }

        return key;
    }

    /**
     * The requested class passes when it is the spec type itself or a subclass of it. A public key
     * asked for a private-key spec, or the reverse, falls through to the cannot-convert exception.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException {
        if (key instanceof DHPublicKey) {
            if (DHPublicKeySpec.class.isAssignableFrom(keySpec)) {
                DHPublicKey dhPubKey = (DHPublicKey) key;
                DHParameterSpec dhParamSpec = dhPubKey.getParams();
                return new DHPublicKeySpec(dhPubKey.getY(), dhParamSpec.getP(),
                        dhParamSpec.getG(), dhParamSpec.getL());
            } else if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new X509EncodedKeySpec(key.getEncoded());
            } else {
                throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.");
            }
        } else if (key instanceof DHPrivateKey) {
            // Private keys offer a DHPrivateKeySpec built from x, p, g and l, or PKCS#8 bytes
            // taken from getEncoded.
            DHPrivateKey dhPrivKey = (DHPrivateKey) key;
            if (DHPrivateKeySpec.class.isAssignableFrom(keySpec)) {
                DHParameterSpec dhParamSpec = dhPrivKey.getParams();
                return new DHPrivateKeySpec(dhPrivKey.getX(),
                        dhParamSpec.getP(), dhParamSpec.getG(), dhParamSpec
                                .getL());
            } else if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new PKCS8EncodedKeySpec(dhPrivKey.getEncoded());
            } else {
                throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.");
            }
        } else {
            throw new InvalidKeySpecException("DH 키만 변환할 수 있습니다..");
        }
    }

    /**
     * Only this package's DH key classes are accepted. Each is rebuilt as a new object of the same
     * class from its x or y and its parameter spec, and any other key type raises
     * InvalidKeyException.
     */
    protected Key engineTranslateKey(Key source) throws InvalidKeyException {
        Key key = null;

        if (source instanceof DHPublicKey) {
            BigInteger y = ((DHPublicKey) source).getY();
            DHParameterSpec dhParamSpec = ((DHPublicKey) source).getParams();
            key = new DHPublicKey(y, dhParamSpec);
        } else if (source instanceof DHPrivateKey) {
            BigInteger x = ((DHPrivateKey) source).getX();
            DHParameterSpec dhParamSpec = ((DHPrivateKey) source).getParams();
            key = new DHPrivateKey(x, dhParamSpec);
        } else {
            throw new InvalidKeyException(
                    "DHPublicKey와 DHPrivateKey 타입만 변환이 가능합니다.");
        }
        return key;
    }

}
