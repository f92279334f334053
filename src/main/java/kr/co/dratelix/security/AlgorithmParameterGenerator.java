package kr.co.dratelix.security;

import kr.co.dratelix.javax.crypto.CryptoClassLoader;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * Generates the parameters of an algorithm.
 */
public class AlgorithmParameterGenerator {

	private final AlgorithmParameterGeneratorSpi spi_;
	private final Provider provider_;
	private final String algorithm_;

	protected AlgorithmParameterGenerator(AlgorithmParameterGeneratorSpi paramGenSpi, Provider provider,
			String algorithm) {
		spi_ = paramGenSpi;
		provider_ = provider;
		algorithm_ = algorithm;
	}

	/**
	 * Returns a parameter generator of the named provider, or of the first provider that has one
	 * when the name is null.
	 * @param algorithm the algorithm name
	 * @param provider  the provider name
	 */
	public static final AlgorithmParameterGenerator getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		CryptoClassLoader sti = new CryptoClassLoader(algorithm, "AlgorithmParameterGenerator", provider);
		AlgorithmParameterGeneratorSpi spi = (AlgorithmParameterGeneratorSpi) sti.getImplementation();
		return new AlgorithmParameterGenerator(spi, sti.getProvider(), algorithm);
	}

	/** @return the algorithm name given to getInstance */
	public final String getAlgorithm() {
		return algorithm_;
	}

	/** @return the provider of the implementation */
	public final Provider getProvider() {
		return provider_;
	}

	/**
	 * @param size   the size of the parameters (for PBE, the salt length in bytes)
	 * @param random the source of randomness
	 */
	public final void init(int size, SecureRandom random) {
		spi_.engineInit(size, random);
	}

	/** @param genParamSpec the generation parameters */
	public final void init(AlgorithmParameterSpec genParamSpec) throws InvalidAlgorithmParameterException {
		spi_.engineInit(genParamSpec, null);
	}

	/** @return the generated parameters */
	public final AlgorithmParameters generateParameters() {
		return spi_.engineGenerateParameters();
	}
}
