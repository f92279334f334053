package kr.co.dratelix.security;

import kr.co.dratelix.javax.crypto.CryptoClassLoader;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;

/**
 * Converts key specifications (encoded keys or key material) into keys.
 */
public class KeyFactory {

	private final KeyFactorySpi spi_;
	private final Provider provider_;
	private final String algorithm_;

	protected KeyFactory(KeyFactorySpi keyFacSpi, Provider provider, String algorithm) {
		spi_ = keyFacSpi;
		provider_ = provider;
		algorithm_ = algorithm;
	}

	/**
	 * Returns a key factory of the named provider, or of the first provider that has one when
	 * the name is null.
	 * @param algorithm the algorithm name
	 * @param provider  the provider name
	 */
	public static final KeyFactory getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		CryptoClassLoader sti = new CryptoClassLoader(algorithm, "KeyFactory", provider);
		KeyFactorySpi spi = (KeyFactorySpi) sti.getImplementation();
		return new KeyFactory(spi, sti.getProvider(), algorithm);
	}

	/** @return the algorithm name given to getInstance */
	public final String getAlgorithm() {
		return algorithm_;
	}

	/** @return the provider of the implementation */
	public final Provider getProvider() {
		return provider_;
	}

	/** @return a private key made from the specification */
	public final PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		return spi_.engineGeneratePrivate(keySpec);
	}

	/** @return the key's material as an instance of the given specification class */
	public final KeySpec getKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		return spi_.engineGetKeySpec(key, keySpec);
	}

	/** @return a public key made from the specification */
	public final PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException {
		return spi_.engineGeneratePublic(keySpec);
	}
}
