package kr.co.dratelix.security;

/**
 * Holds a small state machine. UNINITIALIZED lasts until initSign or initVerify is called. update
 * is allowed in either mode, sign only after initSign, and verify only after initVerify.
 */
public abstract class Signature{
	//===================================================================================
	//= Attributes
	//===================================================================================
	

	private String   sig_alg;	// the algorithm
    /**
     * Only initSign and initVerify change this; sign and verify leave it as it is.
     */
    protected int    state;		// the state of the Signature object (SIGN, VERIFY)

	//===================================================================================
	//= Final attributes
	//===================================================================================
	
    // Possible state values of the "state"
    protected final static int UNINITIALIZED = 0;
    /**
     * These are distinct values; only equality comparisons are made against them.
     */
    protected final static int VERIFY = 2;
    protected final static int SIGN = 1;

	//===================================================================================
	//= Constructor
	//===================================================================================
	
	protected Signature(String algorithm) {
		this.sig_alg 	= algorithm;			// sets the algorithm
        this.state   	= UNINITIALIZED;		// this object is created as UNINITIALIZED
	}
	
	//===================================================================================
	//= Methods
	//===================================================================================
	
	/**
	 * Returns a clone of this Signature.
	 * @return			a clone of this Signature.
	 * @exception		CloneNotSupportedException If the class does not implement the Cloneable
	 * 					interface.
	 */
	public Object clone() throws CloneNotSupportedException{
		// The clone is shallow and copies state, so it stays in the same mode as the original.
		if (this instanceof Cloneable)
			return super.clone();
		else
			throw new CloneNotSupportedException("This class does not implement the Cloneable interface.");
	}

	/**
	 * Gets the value of the algorithm-specified parameter.
	 * @param param			the name of the algorithm-specified parameter.
	 * @return			the value of the parameter.
	 * @exception  InvalidParameterException If (a) the parameter is invalid, 
	 *             (b) the parameter is not understood by the underlying engine, or 
	 *             (c) parameter retrieval fails for any reason.
	 */
	protected abstract Object engineGetParameter(String param) throws InvalidParameterException;
    
	/**
	 * Initializes this Signature object with the specified private key for signing operations.
	 * @param privateKey		the private key identitfying the signer.
	 * @exception   InvalidKeyException if the key is invalid.
	 */
    protected abstract void engineInitSign(PrivateKey privateKey) throws InvalidKeyException;

    /**
	 * Initializes this Signature object with the specified public key for verification operations.
	 * @param publicKey the public key of the identitfying the signer.
	 * @exception  InvalidKeyException if the key is invalid.
	 */
    protected abstract void engineInitVerify(PublicKey publicKey) throws InvalidKeyException;

	/**
	 * Sets the value for the algorithm-specified parameter.
	 * @param param		the name of the algorithm-specified parameter.
	 * @param value		the value of the parameter.
	 * @exception InvalidParameterException If (a) the parameter is invalid, or
     *			  (b) another exception occurs while trying to set this parameter.
	 */
	protected abstract void engineSetParameter(String param, Object value) throws InvalidParameterException;
	
	/**
	 * Returns the signature bytes of all the data
	 * updated, by performing a final operation such as padding,
	 * and return to the initial state.
	 * @return the signature bytes of the signing operation's result.
	 */
	protected abstract byte[] engineSign() throws SignatureException;
	
	/**
	 * Add or update the signature using the specified array of bytes,
	 * starting at the specified offset.
	 * @param data		the array of bytes
	 * @param off		the start offset of the data in data.
	 * @param len		the number of bytes to update
	 * @exception  SignatureException If the engine is either not
     *           initialized properly or if this signature algorithm is unable to
     *           process the input data provided.
	 */
    protected abstract void engineUpdate(byte[] data, int off, int len) throws SignatureException;

    /**
     * Add or update the signature using the specified byte.
     * @param b the input byte to be signed.
     * @exception   SignatureException If the engine is either not
     *            initialized properly or if this signature algorithm is unable to
     *            process the input data provided.
     */
    protected abstract void engineUpdate(byte b) throws SignatureException;
	
   	/**
   	 * Predicate function that verifies the given signature.
   	 * @param signature	the input signature string to be verified.
   	 * @return true if the signature is valid, false otherwise.
   	 * @exception SignatureException If the signature cannot be verified properly.
   	 */
	protected abstract boolean engineVerify(byte[] signature) throws SignatureException;
    
	/**
	 * Gets the name of the algorithm for this signature object.
	 * @return the name of the algorithm for this signature object.
	 */
	public final String getAlgorithm() {
		return(sig_alg);
	}

	/** 
	 * Returns a Signature object that implements the specified signature algorithm.	
	 * @param algorithm		the name of the signature algorithm
	 * @return the new signature.
	 * @exception NoSuchAlgorithmException If no provider supports such a signature.
	 */
	public static Signature getInstance(String algorithm) throws NoSuchAlgorithmException {
		try{
			return(getInstance(algorithm, null));
		}
		catch(NoSuchProviderException e){
			// With a null provider the lookup never throws NoSuchProviderException, so this branch
			// is not expected to run.
			throw new NoSuchAlgorithmException("Internal Error!");
		}
	}

	/** 
	 * Returns a Signature object that implements the specified signature algorithm.	
	 * @param algorithm		the name of the signature algorithm
	 * @return the new signature.
	 * @exception NoSuchProviderException If no provder supports such a signature.
	 */
	public static Signature getInstance(String algorithm, String provider) 
			throws NoSuchProviderException, NoSuchAlgorithmException {
		// The implementation is created with its no-argument constructor, so it starts out
		// UNINITIALIZED.
		return(Security.getSignatureImpl(algorithm, provider));
	}

	/**
	 * Gets the value of the specified algorithm parameter.
	 * @param param		the name of the parameter
	 * @return the value of the parameter.
	 * @exception InvalidParameterException If the parameter is invalid.
	 */
	public final Object getParameter(String param) throws InvalidParameterException {
		return(engineGetParameter(param));
	} 

	/**
	 * Initializes this signature object with the specified
	 * private key for signing operations.
	 * @param privateKey 	of the signer.
	 * @exception   InvalidKeyException if the key is invalid.
	 */
    public final void initSign(PrivateKey privateKey) throws InvalidKeyException {
        // The engine runs first. If it throws InvalidKeyException, state keeps its previous value
        // and the object stays in its earlier mode.
        engineInitSign(privateKey);
        state = SIGN;
    }

    /**
     * Initialize the signature object with the specified public key 
     * for verification operations.
     * @param publicKey	the public key of the identitfying the signer.
     * @exception  InvalidKeyException if the key is invalid.
     */
    public final void initVerify(PublicKey publicKey) throws InvalidKeyException {
        // Same order as initSign: a rejected key leaves the previous state in place.
        engineInitVerify(publicKey);
        state = VERIFY;
    }

	/**
	 * Sets the specified algorithm parameter to the specified value.
	 * @param param		the name of the parameter
	 * @param value		the value of the parameter
	 * @exception  InvalidParameterException If the parameter is invalid.
	 */
	public final void setParameter(String param, Object value) throws InvalidParameterException {
		// Parameters can be set in any state, including before initialization.
		engineSetParameter(param, value);
	}

	/**
	 * Returns the signature bytes of all the data updated so far.
	 * @return the signature
	 * @exception  SignatureException If the engine is not
     *             initialized properly.
	 */
	public final byte[] sign() throws SignatureException {
		// The state is not reset after signing, so a further sign call is allowed here; the result
		// depends on the engine.
		if (state == SIGN)
            return(engineSign());
        else
            throw new SignatureException("Not in signing state.");
	}

	/**
	 * Updates the data to be signed.
	 * @param data		the data to be signed.
	 * @exception SignatureException If the engine is not
     *               initialized properly.
	 */
	public final void update(byte[] data) throws SignatureException {
		// A null data array throws NullPointerException here, before the state check.
		update(data, 0, data.length);
	}

	/**
	 * Updates the data to be signed.
	 * @param data    	the input data buffer
	 * @param off     	the offset in inbuf where the input starts.
	 * @param len		the offset number of input bytes.
	 * @exception SignatureException If the engine is not
     *               initialized properly.
	 */
	public final void update(byte[] data, int off, int len) throws SignatureException {
        // update does not distinguish signing from verifying; both modes feed the same engine
        // call.
        if (state != UNINITIALIZED)
            engineUpdate(data, off, len);
        else
            throw new SignatureException("Not initialized.");
    }

	/**
	 * Updates the data to be signed.
	 * @param b			the input byte to be signed.
	 * @exception  SignatureException If the engine is not
     *             initialized properly.
	 */
	public final void update(byte b) throws SignatureException {
		if (state != UNINITIALIZED)
			engineUpdate(b);
		else
			throw new SignatureException("Not initialized.");
	}

	/**
	 * Verifies the passed-in signature.
	 * @param signature			the signature bytes to be verified.
	 * @exception SignatureException If the engine is not
     *               initialized properly.
	 */
	public final boolean verify(byte[] signature) throws SignatureException {
		// The state stays VERIFY afterwards, so more updates and verifies are accepted.
		if (state == VERIFY)
            return(engineVerify(signature));
        else
            throw new SignatureException("Not in verify state.");
	}
}
