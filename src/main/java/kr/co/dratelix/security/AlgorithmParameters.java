package kr.co.dratelix.security;

import java.io.IOException;

import kr.co.dratelix.javax.crypto.CryptoClassLoader;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

/**
 * Holds the parameters of an algorithm, and converts them between a specification and their
 * encoded form.
 */
public class AlgorithmParameters {

	private final AlgorithmParametersSpi spi_;
	private final Provider provider_;
	private final String algorithm_;

	protected AlgorithmParameters(AlgorithmParametersSpi paramSpi, Provider provider, String algorithm) {
		spi_ = paramSpi;
		provider_ = provider;
		algorithm_ = algorithm;
	}

	/**
	 * Returns parameters of the named provider, or of the first provider that has them when the
	 * name is null.
	 * @param algorithm the algorithm name
	 * @param provider  the provider name
	 */
	public static final AlgorithmParameters getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		CryptoClassLoader sti = new CryptoClassLoader(algorithm, "AlgorithmParameters", provider);
		AlgorithmParametersSpi spi = (AlgorithmParametersSpi) sti.getImplementation();
		return new AlgorithmParameters(spi, sti.getProvider(), algorithm);
	}

	/** @return the algorithm name given to getInstance */
	public final String getAlgorithm() {
		return algorithm_;
	}

	/** @return the provider of the implementation */
	public final Provider getProvider() {
		return provider_;
	}

	/** Sets the parameters from a specification. Unlike the JDK, a second call is allowed. */
	public final void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		spi_.engineInit(paramSpec);
	}

	/** Sets the parameters from their DER encoding. */
	public final void init(byte[] params) throws IOException {
		spi_.engineInit(params);
	}

	/** @return the parameters as an instance of the given specification class */
	public final AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		return spi_.engineGetParameterSpec(paramSpec);
	}

	/** @return the DER encoding of the parameters */
	public final byte[] getEncoded() throws IOException {
		return spi_.engineGetEncoded();
	}
}
