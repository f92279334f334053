package kr.co.dratelix.security;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * Generates key pairs. Providers extend this class directly, as they extend MessageDigest and
 * Signature, and getInstance finds them through the provider entry "KeyPairGenerator.name".
 */
public abstract class KeyPairGenerator {

	private final String algorithm;

	protected KeyPairGenerator(String algorithm) {
		this.algorithm = algorithm;
	}

	/** @return the algorithm name the subclass gave */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Returns a key pair generator from the first provider that has one.
	 * @param algorithm the algorithm name
	 */
	public static KeyPairGenerator getInstance(String algorithm) throws NoSuchAlgorithmException {
		try {
			return getInstance(algorithm, null);
		} catch (NoSuchProviderException e) {
			// A null provider never gives this exception.
			throw new NoSuchAlgorithmException("Internal Error");
		}
	}

	/**
	 * Returns a key pair generator of the named provider.
	 * @param algorithm the algorithm name
	 * @param provider  the provider name
	 */
	public static KeyPairGenerator getInstance(String algorithm, String provider)
			throws NoSuchProviderException, NoSuchAlgorithmException {
		return Security.getKpgImpl(algorithm, provider);
	}

	/** @return a new key pair */
	public abstract KeyPair generateKeyPair();

	/** @param keysize the key size in bits */
	public abstract void initialize(int keysize);

	/**
	 * @param keysize the key size in bits
	 * @param random  the source of randomness
	 */
	public abstract void initialize(int keysize, SecureRandom random);

	/**
	 * @param params the parameters of the keys
	 * @param random the source of randomness
	 */
	public abstract void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException;
}
