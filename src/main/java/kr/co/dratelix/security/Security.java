package kr.co.dratelix.security;

import java.util.Vector;

/**
 * The Security class represents the master securitys object that has control
 * over all securitys objects.
 */
public final class Security{
	//===================================================================================
	//= Attributes
	//===================================================================================
	
	private static Vector providers;

	//===================================================================================
	//= Final attributes
	//===================================================================================
	
	// Default provider
	private static final String DEFPROV = "kr.co.dratelix.security.SunProvider";
	// Property string definitions

	private static final String MD   	= "MessageDigest.";		// Message digest
	/**
	 * Each prefix plus an algorithm name forms a provider key: "MessageDigest." + "SHA" gives
	 * "MessageDigest.SHA".
	 */
	private static final String SIG  	= "Signature.";			// Signature object
	private static final String KPG  	= "KeyPairGenerator.";	// Key pair generator.
	private static final String SR		= "SecureRandom.";		// SecureRandom
	/**
	 * An alias key is prefix + type + name, as in "Alg.Alias.MessageDigest.SHA-1", and its value
	 * is the real algorithm name.
	 */
	private static final String ALIAS	= "Alg.Alias.";			// Algorithm Alias
	
	//===================================================================================
	//= Methods
	//===================================================================================
	
	/**
	 * Adds the specified provider to the Security providers list.
	 * This method does nothing if there is already a provider of the specified name in the providers list.
	 * @param provider The provider to be added.
	 * @return the position of the provider added(first is 1), or -1 if the provider
	 *         was not added because it is installed already.
	 */
	public static int addProvider(Provider provider) {
		// Duplicates are detected by provider name, not by identity. The returned position is
		// 1-based.
		if (alreadyExists(provider))
			return(-1);

		providers.addElement(provider);
		return(providers.size());
	}
	
	//===================================================================================

	/** Adds Sun as the default provider. */
	static {
		// This runs before any other static method, so providers is never null afterwards.
		addSunProvider();
	}
	
	//===================================================================================

	/** Constructor */
	private Security(){
	}
	
	//===================================================================================
	
	/** Add the default provider, Sun, to the provider list. */
	private static void addSunProvider() {
		// This assignment replaces the list. It runs only from the static initializer.
		providers = new Vector(4); 	// should be enough.

		try{
			Class cls = Class.forName(DEFPROV);
			addProvider((Provider)cls.newInstance());
		}
		catch(Throwable t){
			// Any failure, including errors, is printed and swallowed, so the class still loads
			// with an empty provider list.
			System.out.println("Default provider not installed: " + t.getClass().getName() + ": " + t.getMessage());
		}
	}

	//===================================================================================
	
	/**
	 * Is the given provider already in the system of Providers?
	 * @param provider	The provider to look for.
	 * @return <code>true</code> if the provider is already in the system; 
	 *		   <code>false</code>otherwise.
	 */
	static boolean alreadyExists(Provider provider){
		if (getPosition(provider.getName()) != -1)
			return(true);
		else
			return(false);
	}

	/**
	 * Gets a specified property for an algorithm. Always returns <code>null</code>.
	 * @param algName	the algorythm name.
	 * @param propName	the name of the property to get
	 * @return <code>null</code>.
	 */
	public static String getAlgorithmProperty(String algName, String propName) {
		return(null);
	}

	/**
	 * Gets the name of the implementation class for the specified type, algorithm, and provider.
	 * @param type	  the type of the implementation.
	 * @param algorithm 	the algorithm name of the implementation.
	 * @param provider 	the provider to get the implementation.
	 * @return the name of the implementation class.
	 */
    private static String getImplName(String type, String algorithm, String provider) throws NoSuchProviderException{
		// With no provider named, providers are searched in list order. The first one that has an
		// entry wins, so list position is priority.
		if (provider == null){
			// Go through all providers and find the implementation.
			for (int i=0; i<providers.size(); i++){
				String name = getImplName(type, algorithm, (Provider)providers.elementAt(i));
				if (name != null)
					return(name);
			}
			return(null);
		}

		// A named provider that is absent throws NoSuchProviderException. A provider that is
		// present but lacks the entry yields null, which callers turn into
		// NoSuchAlgorithmException.
		Provider prov = getProvider(provider);
		if (prov == null)
			throw new NoSuchProviderException("Provider not installed: " + provider);
		else
			return(getImplName(type, algorithm, prov));
    }

	/**
	 * Gets the name of the implementation class for the specified type, 
	 * algorithm, and provider.
	 * @param type	 	the type of the implementation.
	 * @param algorithm 	the algorithm name of the implementation.
	 * @param provider 	the provider to get the implementation.
	 * @return the name of the implementation class.
	 */
	private static String getImplName(String type, String algorithm, Provider provider){
		// The alias is resolved only within this provider and only one level deep. For example
		// "SHA-1" resolves to "SHA", and the key looked up is "MessageDigest.SHA".
		return(provider.getProperty(type + resolveAlias(type, algorithm, provider)));
	}

	/**
	 * Gets a key pair generator.
	 * @param algorithm	the algorithm name
	 * @param provider  the provider.
	 * @return a new key pair generator.
	 */
	static KeyPairGenerator getKpgImpl(String algorithm, String provider) throws NoSuchProviderException, NoSuchAlgorithmException {
        String name  = getImplName(KPG, algorithm, provider);
        if (name == null)
            throw new NoSuchAlgorithmException("KeyPairGenerator " + algorithm + " not installed" + (provider != null ? " in provider " + provider + "!" : "!"));
        
        try{
            // The class needs a public no-argument constructor. Any failure, including a wrong
            // class type, becomes NoSuchAlgorithmException.
            Class cls = Class.forName(name);
            return((KeyPairGenerator)cls.newInstance());
        }
        catch(Throwable t){
            throw new NoSuchAlgorithmException("Could not create instance of " + name + ", provider error.");
        }
    }
	
	/**
	 * Gets a message digest.
	 * @param algorithm	the algorithm name.
	 * @param provider	the provider.
	 */
	static MessageDigest getMdImpl(String algorithm, String provider) throws NoSuchProviderException, NoSuchAlgorithmException {
		String name 	= getImplName(MD, algorithm, provider);
		if (name == null)
			throw new NoSuchAlgorithmException("MessageDigest algorithm " + algorithm + " not installed" + (provider != null ? " in provider " + provider + "!" : "!"));
		
		try{
			Class cls = Class.forName(name);
			return((MessageDigest)cls.newInstance());
		}
		catch(Throwable t){
			// Only the message digest path prints the stack trace before wrapping the failure.
			t.printStackTrace();
			throw new NoSuchAlgorithmException("Could not create instance of " + name + ", provider error.");
		}
	}

	/**
	 * Returns the position of the provider of the given name
	 * @param providerName the provider name to find position.
	 */
	static int getPosition(String providerName) {
		// Positions are 1-based; -1 means no provider has that name.
		int psize = providers.size();
		
		for(int i = 0 ; i < psize ; i++){
			Provider provider = (Provider)providers.elementAt(i);
			if(provider.getName().equals(providerName))
				return i+1;
		}

		return(-1);
	}

	/**
	 * Gets a security property. Always returns <code>null</code>.
	 * @param key	the key of the property.
	 * @return <code>null</code>.
	 */
	public static String getProperty(String key) {
		return(null);
	}
   
	/**
	 * Returns the provider of the given name
	 * 
	 * @param name  the name of the provider of the provider.
	 * @return the provider of the given name
	 */
	public static Provider getProvider(String name) {
		int pos = getPosition(name);
		if (pos == -1)
			return(null);
		else
			return((Provider)providers.elementAt(pos-1));
	}
   
	/**
	 * Returns an array containing all the installed providers.
	 * @return   an array of all the provider in the system.
	 */
	public static Provider[] getProviders() {
		int vsize = providers.size();
		Provider[] provs = new Provider[vsize];
		// The returned array is a snapshot; later changes to the list do not affect it.
		providers.copyInto(provs);

		return(provs);
	}

	/**
	 * Gets a signature cipher.
	 * @param algorithm			the algorithm name.
	 * @param provider			the provider.
	 * @return 	a signature cipher.
	 */
	static Signature getSignatureImpl(String algorithm, String provider) throws NoSuchProviderException, NoSuchAlgorithmException {
		String name = getImplName(SIG, algorithm, provider);
		if (name == null)
			throw new NoSuchAlgorithmException("Signature algorithm " + algorithm + " not installed" + (provider != null ? " in provider " + provider + "!" : "!"));

		try{
			Class cls = Class.forName(name);
			return((Signature)cls.newInstance());
		}
		catch(Throwable t){
			throw new NoSuchAlgorithmException("Could not create instance of " + name + ", provider error.");
		}
	}
   
	/**
	 *  Gets a secure random number genrator.
	 * @param provider the provider to get the SecureRandom from.
	 */
	static SecureRandom getSrImpl(String algorithm, String provider) throws NoSuchProviderException, NoSuchAlgorithmException {
		String name = getImplName(SR, algorithm, provider);
		if(name == null)
			throw new NoSuchAlgorithmException("Signature algorithm " + algorithm + " not installed" + (provider != null ? " in provider " + provider + "!" : "!"));

		try{
			Class cls = Class.forName(name);
			return((SecureRandom)cls.newInstance());
		}
		catch(Throwable t){
			throw new NoSuchAlgorithmException("Could not create instance of " + name + ", provider error.");
		}		
	}
   	
	/**
	 * Gets the algorithm name of an alias algorithm
	 * @param type 			algorithm type (MessageDigest, Signature, etc)
	 * @param algorithm    	the algorithm name
	 * @param provider 		the provider.
	 * @return the algorithm name of an alias.
	 */
	private static String resolveAlias(String type, String algorithm, Provider provider){
		String alg = provider.getProperty(ALIAS + type + algorithm);
		if (alg != null)
			return(alg);
		else
			return(algorithm);
	}

	/**
	 * Adds the given provider at the specified position
	 * @param provider The provider to be inserted.
	 * @param position The position (1 being the first position) to insert the provider.
	 * @return the actual position
	 */
	public static int insertProviderAt(Provider provider, int position) {
		if (Security.alreadyExists(provider))
			return(-1);

		int psize = providers.size();
		// Out-of-range positions append. With 3 providers, position 3 inserts before the current
		// third, while positions 4, 0 or -1 append.
		if (position < 1 || position > psize)
			return(Security.addProvider(provider));
		else{
			providers.insertElementAt(provider, position-1);
			return(Security.getPosition(provider.getName()));
		}
	}

	/**
	 * Removes the provider with the specified name.
	 * @param name  the name of the provider to remove.
	 */
	public static void removeProvider(String name){
		// Removal shifts every later provider up one position and raises its priority.
		int pos = Security.getPosition(name);
		if (pos == -1)
			return;
		else
			providers.removeElementAt(pos-1);
	}

	/**
	 * Sets a security property. Does nothing.
	 * @param key	the name (the key) of the property
	 * @param datum	the value of the property
	 */
	public static void setProperty(String key, String datum){
	}
}
