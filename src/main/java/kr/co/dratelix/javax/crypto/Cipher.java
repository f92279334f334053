/*
 * Wraps a CipherSpi engine chosen from the registered providers. getInstance splits the
 * transformation, asks CryptoClassLoader for an implementation class under up to four property
 * names, and pairs the new engine with the provider that supplied it. One of the init overloads
 * must run before update, doFinal or getOutputSize, which otherwise throw IllegalStateException.
 * Data calls pass straight to the matching engine method, so buffering, padding and output sizing
 * are left to the engine. getBlockSize, getIV and getParameters do not check the init state.
 */
package kr.co.dratelix.javax.crypto;

import java.util.StringTokenizer;

import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Provider;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class Cipher {

	/**
	 * Set only after an engineInit call returns normally, so a cipher whose first init throws
	 * stays unusable; nothing ever resets it to false.
	 */
	private boolean initialized = false;
    private CipherSpi spi_;
    private Provider provider_;
    /**
     * Holds only the algorithm part of the transformation, because every getInstance path passes
     * the first token; for "X/M/P" getAlgorithm returns "X".
     */
    private String transformation_;
    
    public static final int ENCRYPT_MODE = 1; 
	public static final int DECRYPT_MODE = 2;
	
	protected Cipher(CipherSpi cipherSpi, Provider provider, String transformation)
    {
        spi_ = cipherSpi;
        provider_ = provider;
        transformation_ = transformation;
    }
	
	/**
	 * Finishes with no further input by handing the engine a null array and zero length.
	 */
	public final byte[] doFinal() throws IllegalStateException, IllegalBlockSizeException, BadPaddingException 
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 
        
		return spi_.engineDoFinal(null, 0, 0);
	}
	
	
	public final byte[] doFinal(byte[] input) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 
		return spi_.engineDoFinal(input, 0, input.length);
	}
	
	
	public final int  doFinal(byte[] output, int outputOffset)  throws IllegalStateException, IllegalBlockSizeException, 
	ShortBufferException, BadPaddingException
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 
        
		return spi_.engineDoFinal(null, 0, 0, output, outputOffset);
	}
	
	
	public final byte[] doFinal(byte[] input, int inputOffset, int inputLen)  throws IllegalStateException, IllegalBlockSizeException, 
	BadPaddingException
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 		
		return spi_.engineDoFinal(input, inputOffset, inputLen);
	}
	
	
	/**
	 * Same as the five-argument form with outputOffset 0.
	 */
	public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output) throws IllegalStateException, ShortBufferException, 
	IllegalBlockSizeException, BadPaddingException
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 		
		return spi_.engineDoFinal(input, inputOffset, inputLen, output, 0);
	}
	
	
	public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalStateException, 
	ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 		
		return spi_.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
	}
	
	
	public final String getAlgorithm()
	{	
		return transformation_;
	}
	
	
	public final int getBlockSize()
	{
		return spi_.engineGetBlockSize();
	}
	
	
	public static final Cipher getInstance(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		try
		{
			// With a null provider, CryptoClassLoader searches every registered provider and
			// raises NoSuchProviderException only for a named provider, so this catch only turns
			// that checked exception into a RuntimeException.
			return getInstance(transformation, null);
		}
		catch(NoSuchProviderException e){
			
			e.printStackTrace();
			throw new RuntimeException("내부 오류 발생!");
		}
	}
	
	
	public static final Cipher getInstance(String transformation, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
		CipherSpi cipherSpi; 
		Provider providerObject; 
		
		// StringTokenizer drops empty tokens, so "X//P" is read as algorithm X and mode P with no
		// padding; an empty transformation makes nextToken throw NoSuchElementException.
		StringTokenizer t = new StringTokenizer(transformation, "/");
		String algorithm = t.nextToken();
		
		if(t.hasMoreTokens() == false)
		{	//transformation == algorithm
			CryptoClassLoader loader = new CryptoClassLoader(algorithm, "Cipher", provider);
	        cipherSpi = (CipherSpi)loader.getImplementation();	    	   
	        providerObject = loader.getProvider();	        
	        return new Cipher(cipherSpi, providerObject, algorithm);
		}
		
		// Example: "X/M/P" gives mode M and padding P, and the lookups below try "Cipher.X/M/P",
		// then "Cipher./M" with padding P set on the engine, then "Cipher.//P" with mode M set,
		// and last "Cipher.X" with both set; the first that succeeds wins.
		String mode = t.nextToken();
		String padding = null;
		if(t.hasMoreTokens()) padding = t.nextToken();
	
		//transformation == algorithm/mode[/padding]
		//1 case : 전체 transformation 이름으로 등록되어 있을 수 있다.
		//2 case : /mode 라는 이름으로 등록되어 있을 수 있다.
		//3 case : //padding 이라는 이름으로 등록되어 있을 수 있다.
		try
    	{
			//1 case 
			CryptoClassLoader loader = new CryptoClassLoader(transformation, "Cipher", provider);
	        // Only NoSuchAlgorithmException is caught, so a named provider that is not installed
	        // ends the search here with NoSuchProviderException.
	        cipherSpi = (CipherSpi)loader.getImplementation();	    	   
	    	providerObject = loader.getProvider();
	        // A match on the full name uses the engine as registered, with no mode or padding
	        // calls.
	        return new Cipher(cipherSpi, providerObject, algorithm);
    	}
    	catch (NoSuchAlgorithmException e)
    	{
    		try
	    	{
	    		//2 case 
	    		CryptoClassLoader loader = new CryptoClassLoader("/"+mode, "Cipher", provider);
    			cipherSpi = (CipherSpi)loader.getImplementation();
	    		// A NoSuchPaddingException here is not caught, so an engine registered for the
	    		// mode that rejects the padding ends the search instead of trying the later cases.
	    		if(padding != null) cipherSpi.engineSetPadding(padding);
    	        providerObject = loader.getProvider();	        
    	        return new Cipher(cipherSpi, providerObject, algorithm);
	    	}
	    	catch (NoSuchAlgorithmException e3)
	    	{	
	    		if(padding != null)
	    		{
	    			try
			    	{
	    	    		//3 case 
			    		CryptoClassLoader loader = new CryptoClassLoader("//"+padding, "Cipher", provider);	   
		    			cipherSpi = (CipherSpi)loader.getImplementation();
		    			// A NoSuchAlgorithmException from engineSetMode is caught below like a
		    			// failed lookup, so a mode this engine rejects falls through to the bare
		    			// algorithm lookup.
		    			cipherSpi.engineSetMode(mode);
	    		        providerObject = loader.getProvider();   
	    	    		return new Cipher(cipherSpi, providerObject, algorithm);    		        
			    	}
			    	catch (NoSuchAlgorithmException e1)
			    	{
			    		/*flow down!*/
			    	}	    			
				}
    			
    			// Last resort: a failed lookup here, or an exception from either setter,
    			// propagates to the caller.
    			CryptoClassLoader loader = new CryptoClassLoader(algorithm, "Cipher", provider);
	    		cipherSpi = (CipherSpi)loader.getImplementation();
	    		cipherSpi.engineSetMode(mode);
	    		if(padding != null) cipherSpi.engineSetPadding(padding);
    	        providerObject = loader.getProvider();	        
    	        return new Cipher(cipherSpi, providerObject, algorithm);
	    	}
    	}
    	
	}
	
	
	public final byte[] getIV()
	{
		return spi_.engineGetIV(); 
	}
	
	
	public final int getOutputSize(int inputLen) throws IllegalStateException
	{
		// The length is checked before the init state, so a negative length gives
		// IllegalArgumentException even on an uninitialized cipher.
		if(inputLen < 0) 
			throw new IllegalArgumentException("입력 크기는 0 이상이어야 합니다.");
		
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 		
		return spi_.engineGetOutputSize(inputLen);
	}
	
	
	public final AlgorithmParameters getParameters()
	{
		return spi_.engineGetParameters();
	}
	
	
	public final Provider getProvider()
	{
		return provider_;
	}
	
	
	public final void init(int opmode, Key key) throws InvalidKeyException
	{
		spi_.engineInit(opmode, key, (SecureRandom)null);
		initialized = true;
	}
	
	
	public final void init(int opmode, Key key, AlgorithmParameters params) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		spi_.engineInit(opmode, key, params, (SecureRandom)null);
		initialized = true;
	}
	
	
	public final void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		spi_.engineInit(opmode, key, params, random);
		initialized = true;
	}
	
	
	public final void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		spi_.engineInit(opmode, key, random);
		initialized = true;
	}
	
	
	public final void init(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		spi_.engineInit(opmode, key, params, (SecureRandom)null);
		initialized = true;
	}
	
	
	public final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, 
	InvalidAlgorithmParameterException
	{
		spi_.engineInit(opmode, key, params, random);
		initialized = true;
	}
	
	
	public String toString()
	{
		// Describes the provider, not the cipher or its state.
		return provider_.toString();
	}
	
	
	public final byte[] update(byte[] input) throws IllegalStateException
	{
		// Only this overload rejects a null array up front; the others hand it to the engine.
		if(input == null)
			throw new IllegalArgumentException();
		
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 		
		return spi_.engineUpdate(input, 0, input.length);
	}
	
	
	public final byte[] update(byte[] input, int inputOffset, int inputLen) throws IllegalStateException
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 		
		return spi_.engineUpdate(input, inputOffset, inputLen);
	}
	
	
	/**
	 * Writes from output index 0, like the matching doFinal form.
	 */
	public final int update(byte[] input, int inputOffset, int inputLen, byte[] output) throws IllegalStateException, ShortBufferException
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 		
		return spi_.engineUpdate(input, inputOffset, inputLen, output, 0);
	}
	
	
	public final int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalStateException, ShortBufferException
	{
        if (!initialized) {
            throw new IllegalStateException("Cipher가 아직 초기화 되지 않았습니다.");
        } 		
		return spi_.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}
	
	
}
