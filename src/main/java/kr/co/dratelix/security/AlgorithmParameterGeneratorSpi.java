package kr.co.dratelix.security;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * The service provider interface of AlgorithmParameterGenerator. A provider registers its
 * subclass under "AlgorithmParameterGenerator.name".
 */
public abstract class AlgorithmParameterGeneratorSpi {

	protected abstract void engineInit(int size, SecureRandom random);

	protected abstract void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
			throws InvalidAlgorithmParameterException;

	protected abstract AlgorithmParameters engineGenerateParameters();
}
