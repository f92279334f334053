package kr.co.dratelix.security;

import java.util.Properties;

/**
 * This class defines a security provider, which implements
 * security algorithms for SignatureSpi, MessageDigestSpi, KeyPairGeneratorSpi, KeyStoreSpi, etc.
 */
public abstract class Provider extends Properties{
	//===================================================================================
	//= Attributes
	//===================================================================================
	
	private String  name_;
	/**
	 * Stored as a double, so 1.0 prints as "1.0" in toString.
	 */
	private double  version_;
	private String  info_;

	//===================================================================================
	//= Methods
	//===================================================================================
	
	/**
	 * @return the provider information.
	 */
	public String getInfo() {
		return info_;
	}

	/**
	 * @return the provider name.
	 */
	public String getName() {
		return name_;
	}

	/**
	 * @return the provider version.
	 */
	public double getVersion() {
		return version_;
	}

	/**
	 * @return a String with the provider's attributes.
	 */
	public String toString() {
		// The format is "name, version, info", for example "SUN, 1.0, ..."; a null field prints as
		// "null".
		return(name_ + ", " + version_ + ", " + info_);
	}

	//===================================================================================
	//= Constructor
	//===================================================================================
	
	/** 
	 * This constructor is used for subclasses to
	 * construct a Provider with the given attributes.
	 * @param name		provider name.
	 * @param version	provider version.
	 * @param info		provider information.
	 */
	protected Provider(String name, double version, String info){
		// The Properties table starts empty. Subclasses fill it with "Type.Algorithm" keys mapped
		// to class names, and Security looks those keys up.
		super();
		
		this.name_ 		= name;
		this.version_	= version;
		this.info_ 		= info;
	}
}
