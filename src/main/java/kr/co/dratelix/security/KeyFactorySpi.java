package kr.co.dratelix.security;

import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * The service provider interface of KeyFactory. A provider registers its subclass under
 * "KeyFactory.name".
 */
public abstract class KeyFactorySpi {

	protected abstract PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException;

	protected abstract PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException;

	protected abstract KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException;

	protected abstract Key engineTranslateKey(Key key) throws InvalidKeyException;
}
