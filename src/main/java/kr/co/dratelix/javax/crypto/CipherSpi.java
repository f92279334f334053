/*
 * Declares the engine operations that Cipher forwards to one for one. Implementations are created
 * through CryptoClassLoader with a no-argument constructor, so they need one.
 */
package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public abstract class CipherSpi {
	
	/**
	 * Cipher passes a null array with length 0 here when a final call has no input.
	 */
	protected abstract byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException;
	protected abstract int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, 
	IllegalBlockSizeException, BadPaddingException;
	protected abstract int engineGetBlockSize();
	protected abstract byte[] engineGetIV();
	protected abstract int engineGetOutputSize(int inputLen);
	protected abstract AlgorithmParameters engineGetParameters();
	protected abstract void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException;
	protected abstract void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException;
	protected abstract void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException;
	/**
	 * Called by Cipher.getInstance when the provider lists only the padding or only the algorithm;
	 * a NoSuchAlgorithmException here sends getInstance on to the bare algorithm lookup.
	 */
	protected abstract void engineSetMode(String mode) throws NoSuchAlgorithmException;
	/**
	 * Called by Cipher.getInstance when the provider lists only the mode or only the algorithm; a
	 * NoSuchPaddingException here ends the lookup with that exception.
	 */
	protected abstract void engineSetPadding(String padding) throws NoSuchPaddingException;
	protected abstract byte[] engineUpdate(byte[] input, int inputOffset, int inputLen);
	protected abstract int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException;
		
}
