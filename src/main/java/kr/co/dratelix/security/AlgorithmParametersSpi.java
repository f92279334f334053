package kr.co.dratelix.security;

import java.io.IOException;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

/**
 * The service provider interface of AlgorithmParameters. A provider registers its subclass under
 * "AlgorithmParameters.name".
 */
public abstract class AlgorithmParametersSpi {

	/** Sets the parameters from a specification; may be called again on the same object. */
	protected abstract void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException;

	/** Sets the parameters from their DER encoding. */
	protected abstract void engineInit(byte[] params) throws IOException;

	/** @return the parameters as an instance of the given specification class */
	protected abstract AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException;

	/** @return the DER encoding of the parameters */
	protected abstract byte[] engineGetEncoded() throws IOException;
}
