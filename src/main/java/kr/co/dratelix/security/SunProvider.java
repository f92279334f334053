package kr.co.dratelix.security;

/**
 * Registers only implementation classes that can be loaded. A missing class leaves its key absent,
 * and a later getInstance then fails with NoSuchAlgorithmException.
 */
public class SunProvider extends Provider{
	//===================================================================================
	//= Attributes
	//===================================================================================
	
	private static final long serialVersionUID = 5289658922225138494L;

	//===================================================================================
	//= Final Attributes, Methods
	//===================================================================================
	
	private static final String MD5  = "kr.co.dratelix.lock.provider.md.MD5";
	private static final String SHA1 = "kr.co.dratelix.lock.provider.md.SHA1";
	
	/**
	 * Checks if the given implementation class can be loaded.
	 * @param provider  the name of the class to check for existence.
	 * @return <code>true</code> if the class is available, <code>false</code> otherwise.
	 */
	private static boolean isAvailable(String provider) {
		// Class.forName also runs static initialization, and any Throwable is caught. A class
		// whose initializer fails is therefore treated as unavailable.
		try{
			Class.forName(provider);
			return(true);
		}
		catch(Throwable t){
			System.out.println("Warning: Class " + provider + " not found! (" + t.getClass().getName() + ": " + t.getMessage() +")");
			return(false);
		}
	}
	
	//===================================================================================
	//= Methods
	//===================================================================================
	
	/**
	 * Set all algorithms for this provider. These will include: 
	 * MD5, SHA-1 and its alias.
	 */
	private void setAlgorithms() {

		// setup message digests
		if(isAvailable(MD5))
			put("MessageDigest.MD5", MD5);

		if(isAvailable(SHA1)){
			// "SHA-1" is accepted only through the alias below. Lookups with it resolve to "SHA"
			// and then to this class.
			put("MessageDigest.SHA", SHA1);
			put("Alg.Alias.MessageDigest.SHA-1", "SHA");
		}
	}

	//===================================================================================
	//= Constructor
	//===================================================================================
	
	public SunProvider(){
		// "SUN" is the name used for duplicate checks and for lookups by provider name.
		super("SUN", 1.0, "STI reimplementationg of the Sun provider");
		setAlgorithms();
	}
}
