package kr.co.dratelix.security;

/**
 * This MessageDigest class provides the functionality of a message
 * digest algorithm; its goal is to produce a 'imprint' of a piece of data.
 */
public abstract class MessageDigest{
	//===================================================================================
	//= Attributes
	//===================================================================================
	
	private String algorithm_;		// The algorithm of the message digest

	//===================================================================================
	//= Methods
	//===================================================================================

	/**
	 * Returns a clone of this MessageDigest.
	 * @return   		a clone of this MessageDigest.
	 * @exception  	CloneNotSupportedException If the class does not implement the Cloneable
	 * 				interface.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly. A subclass that keeps its running state in arrays
		// shares them with the clone unless it overrides clone.
		if (this instanceof Cloneable)
			return super.clone();
		else
			throw new CloneNotSupportedException("This class does not implement the Cloneable interface.");
	}
	
	/**
	 * Completes the hash computation by performing final
	 * operations such as padding, and returns the message
	 * digest.
	 * @return the message digest.
	 */
	public byte[] digest() {
		return(engineDigest());
	}

	/**
	 * Updates the digest with the given data, then completes the hash
	 * computation and returns the message digest.
	 * @param input the data to be digested.
	 * @return   	the message digest.
	 */
	public byte[] digest(byte[] input) {
		// The input is added to any data already passed to update, then the digest is finished.
		update(input);
    	return(digest());
	}

	/**
	 * Completes the hash computation by performing final
	 * operations such as padding, and returns the message
	 * digest.
	 * @return the message digest.
	 */
	protected abstract byte[] engineDigest();
	
	/**
	 * Returns the length of the digest.
	 * @return           the length of the digest.
	 */
	protected abstract int engineGetDigestLength();
	
	/**
	 * Resets this MessageDigest.
	 */
	protected abstract void engineReset();

	/**
	 * update hands offset and len through unchecked, so implementations must handle bounds
	 * themselves.
	 */
	protected abstract void engineUpdate(byte[] input, int offset, int len);

	protected abstract void engineUpdate(byte input);
	
	/**
	 * Returns the algorithm name.
	 * @return   	the algorithm name.
	 */
	public final String getAlgorithm() {
		// getInstance creates implementations with their no-argument constructor. This name is
		// therefore the one the subclass chooses, and it may differ from the alias that was
		// requested.
		return(algorithm_);
	}
	
	/** 
	 * Returns this MessageDigest's length.
	 * @return	the MessageDigest's length.
	 */
	public final int getDigestLength() {
		// If a MessageDigest implementation did not override 
		// the method, clone a MessageDigest and find the length
		// of the cloned message digest
		int length = engineGetDigestLength();
		// A length of 0 means the engine did not report one. The length is then measured by
		// finishing a clone, so this object's accumulated input is not consumed. If the object is
		// not Cloneable, 0 is returned.
		if (length == 0){
			try{
				// clone a new MessageDigest
	    		MessageDigest dig = (MessageDigest)clone();	

	    		// This leaves the original untouched only if the clone has its own copy of the
	    		// running state.
	    		byte[] digest = dig.digest(); 	// return the digest
	    		return(digest.length);
	    	}
	    	catch(CloneNotSupportedException e){}	// not cloneable: fall back to the reported length
		}
		return(length);
    }

	/**
	 * Returns a MessageDigest.
	 * @param  algorithm   		the algorithm name.
	 * @return   				a MessageDigest with the algorithm name.
	 * @exception  NoSuchAlgorithmException If no provider supports such
	 *             a MessageDigest.
	 */
	public static MessageDigest getInstance(String algorithm) throws NoSuchAlgorithmException {
		try{
		 	return(getInstance(algorithm, null));
		}
		catch(NoSuchProviderException e){
			// With a null provider the lookup never throws NoSuchProviderException, so this branch
			// is not expected to run.
			throw new NoSuchAlgorithmException("Internal Error");
		}
	}
	
	/**
	 * Returns a MessageDigest.
	 * @param  algorithm   		the algorithm name.
	 * @param  provider  		the provider.
	 * @return   				a MessageDigest with the algorithm name.
	 * @exception  NoSuchAlgorithmException If no provider supports such
	 *             a MessageDigest.
	 */
	public static  MessageDigest getInstance(String algorithm, String provider) throws NoSuchProviderException, NoSuchAlgorithmException {
		return(Security.getMdImpl(algorithm, provider));
	}

	/**
	 * Compares two digests.
	 * @param  digesta		one of the digests to compare.
	 * @param  digestb		the other digest to compare.
	 * @return            	<code>true</code> if the digests are equal,
	 *                    	<code>false</code> otherwise.
	 */
	public static boolean isEqual(byte[] digesta, byte[] digestb){
		// The same reference, including two nulls, is equal. If exactly one argument is null, the
		// length access below throws NullPointerException.
		if (digesta == digestb)	// check to see if they are the same objects
			return(true);

		int size = digesta.length;
		if (size != digestb.length)
			return(false);

		// The lengths are equal here, so indexing digestb by i stays in range.
		for (int i=0; i<size; i++){
			if (digesta[i] != digestb[i])
				return(false);
		}

		return(true);
	}

	/**
	 * Resets this MessageDigest for future use.
	 */
	public void reset() {
		engineReset();
	}

	//===================================================================================
	//= Constructor
	//===================================================================================
	
	/** 
	 * Creates a MessageDigest with the given algorithm.
	 * @param algorithm	 	the algorithm name.
	 */
	protected MessageDigest(String algorithm) {
		this.algorithm_ = algorithm;
	}

	//===================================================================================
	//= Update Methods
	//===================================================================================
	
	/**
	 * Update the digest using the specified array of bytes.
	 * @param input  The array of bytes.          
	 */
	public void update(byte[] input) {
		// A null input throws NullPointerException here, before the engine is called.
		engineUpdate(input, 0, input.length);
	}

	/**
	 * Update the digest using the specified array of bytes, starting
	 * at the specified offset.
	 * @param input  The array of the bytes.
	 * @param offset The offset to start from in the array of bytes.
	 * @param len    The number of bytes to use, starting at offset.
	 */
	public void update(byte input[], int offset, int len) {
		engineUpdate(input, offset, len);
	}
	
	/**
	 * Update the digest using the specified byte.
	 * @param input  The byte to use for the update.
	*/
	public void update(byte input) {
		engineUpdate(input);
	}
}
