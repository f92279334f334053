package kr.co.dratelix.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import kr.co.dratelix.javax.crypto.CryptoClassLoader;
import kr.co.dratelix.security.cert.Certificate;
import kr.co.dratelix.security.cert.CertificateException;

/**
 * Wraps a KeyStoreSpi chosen by type and, optionally, by provider name. Every entry operation
 * throws KeyStoreException until load has been called, even when load is given a null stream.
 * getType, getProvider and getDefaultType work before load.
 */
public class  KeyStore{
	//===================================================================================
	//= Attributes
	//===================================================================================
	
	private boolean          initialized = false;    // has the KeyStore been initialized?
	/**
	 * Set once by the constructor. Every entry operation below is handed straight to it after the
	 * initialized check.
	 */
	private KeyStoreSpi      kss;		       		 // the KeyStore provider implementation
	private Provider         prov;		       		 // KeyStore provider
	private String           type_;

	//===================================================================================
	//= Final attributes
	//===================================================================================

	private static final String TYPE = "keystore.type";
	
	//===================================================================================
	//= Methods
	//===================================================================================


	/**
	 * Finds all aliases stored in this <code>KeyStore</code>.
	 * @return   the enumerated aliases.
	 */
	public final Enumeration aliases() throws KeyStoreException {
		// This guard is repeated in every entry method. Skipping it would pass calls to an spi
		// that has never seen engineLoad.
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return (kss.engineAliases());
	}


	/**
	 * Checks whether the given alias exists in this keystore.
	 * @param    the alias to look for.
	 * @return   <code>true</code> if the alias exists in this keystore,
	 *           <code>false</code>otherwise.
	 */
	public final boolean containsAlias(String alias)  throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return(kss.engineContainsAlias(alias));
	}

	/**
	 * Deletes an entry.
	 * @param alias the alias of the entry to be deleted
	 */
	public final void deleteEntry(String alias) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		
		kss.engineDeleteEntry(alias);
	}

	/**
	 * Returns the certificate associated with the aliased
	 * entry in the keystore.
	 * @param alias the alias
	 * @return the certificate, or <code>null</code> if none is found for the given alias.
	 */
	public final Certificate getCertificate(String alias) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return(kss.engineGetCertificate(alias));
	}

	/**
	 * Returns the alias of the entry with the given certificate.
	 *
	 * <p>This method attempts to match the given certificate with each
	 * keystore entry. If the entry being considered is a
	 * '<i>trusted certificate</i>', the given certificate
	 * is compared to that entry's certificate.  If the entry being considered is
	 * a '<i>key entry</i>', the given certificate is compared to the 
	 * first element in that entry's certificate chain (if a chain exists).
	 *
	 * @param  cert the certificate to match with.
	 * @return the alias name of the first entry with matching certificate,
	 * or null if no such entry exists in this keystore.
	 */
	public final String getCertificateAlias(Certificate cert) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return(kss.engineGetCertificateAlias(cert));
	}

	/**
	 * Returns a certificate chain associated with the entry of given entry
	 * alias: 
	 * @param alias the alias name.
	 * @return The certificate chain (ordered with the user's certificate first
	 * followed by zero or more certificate authorities).
	 */
	public final Certificate[] getCertificateChain(String alias) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return(kss.engineGetCertificateChain(alias));
	}

	/**
	 * Returns the creation date as Date of the keystore entry corresponding to
	 * the given alias.
	 * @param alias the alias name.
	 * @return  the creation date, or <code>null</code> if the given alias does not exist.
	 */
	public final Date getCreationDate(String alias) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return(kss.engineGetCreationDate(alias));
	}
	
	/**
	 * Returns the default keystore type as String as specified by the Security 
	 * property keystore.type by the Security class.
	 * @return  the default keystore type as returned by Security.getProperty.
	 */
	public static final String getDefaultType() {
		// Security.getProperty always returns null, so this method always returns null as well.
		return Security.getProperty(TYPE);
	}

	/**
	 * Returns a <code>KeyStore</code> object of the specified type.
	 * @param the type of keystore.
	 * @return a keystore of the type specified.
	 */
	public static final KeyStore getInstance(String type) throws KeyStoreException {
		try {
			// A null provider is what the one-argument form asks for.
			return(getInstance(type, null));
		}
		catch (NoSuchProviderException e) {
			// The wrapped exception has no message and no cause, so callers cannot tell a missing
			// provider from other failures.
			throw new KeyStoreException();
		}
	}
	
	/**
	 * Returns a <code>Keystore</code> object from a specific provider.
	 * @param type the type of the keystore
	 * @param provider the name of the provider to return from.
	 * @return a new keystore
	 * @exception KeyStoreException If the keystore cannot be created.
	 * @exception NoSuchProviderException If the provider cannot be found, or there is some error in the
	 *            provider that prevented it from being instantiated.
	 */
	public static final KeyStore getInstance(String type, String provider) throws NoSuchProviderException, KeyStoreException {
		
		// The provider name may be null; the one-argument getInstance passes null.
		CryptoClassLoader sti = new CryptoClassLoader(type, "KeyStore", provider);
		try {
			KeyStoreSpi ks_spi = (KeyStoreSpi) sti.getImplementation();
			return(
				new KeyStore(ks_spi, sti.getProvider(), type)
			);
		}
		catch (NoSuchAlgorithmException e) {
			// This overload therefore never lets NoSuchAlgorithmException reach the caller; an
			// unknown type surfaces as KeyStoreException.
			throw new KeyStoreException("No such type!");
		}
	}

	/**
	 * Returns the key associated with the given alias, using the given
	 * password to recover it.
	 * @param alias the alias name
	 * @param password the password for recovering the key
	 * @return the key, or <code>null</code> if none is found for the given alias.
	 */
	public final Key getKey(String alias, char[] password) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return(kss.engineGetKey(alias, password));
	}

	/**
	 * Returns the provider of this keystore.
	 * @return the provider of this keystore.
	 */
	public final Provider getProvider() {
		return prov;
	}
	
	/**
	 * Returns the type of this keystore.
	 * @return the type of this keystore.
	 */
	public final String getType() {
		return type_;
	}
	
	/**
	 * Checks whether the given alias is a 'trusted certificate' entry.
	 * @param alias the alias to look for.
	 * @return <code>true</code> if the given alias is a 'trusted certificate'
	 *          entry, <code>false</code>otherwise.
	 */
	public final boolean isCertificateEntry(String alias) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return(kss.engineIsCertificateEntry(alias));
	}
	
	/**
	 * Checks whether the given alias is a 'key entry'.
	 * @param alias the alias to look for.
	 * @return <code>true</code> if the given alias is a 'key entry'.
	 * <code>false</code>otherwise.
	 */
	public final boolean isKeyEntry(String alias) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		return(kss.engineIsKeyEntry(alias));
	}
	
	/**
	 * Loads a keystore from the given input stream. A <code>null</code> stream
	 * only marks the keystore as initialized.
	 * @param is the input stream.
	 * @param password the password used to unlock the keystore.
	 */
	public final void load(InputStream is,char[] password) throws CertificateException, NoSuchAlgorithmException, IOException {
		// A null stream skips engineLoad and leaves the spi as it is, but still marks the keystore
		// initialized. This is how a keystore is opened without reading any data.
		if(is != null){
			kss.engineLoad(is, password);
		}
        	
		// This is set only after engineLoad returns. If engineLoad throws, a keystore that was
		// never loaded stays uninitialized. Nothing resets the flag to false.
		initialized = true;
	}
	
	
	/**
	 * Create a 'trusted certificate' entry.
	 * @param alias the alias name
	 * @param cert the certificate
	 */
	public final void setCertificateEntry(String alias, Certificate cert)  throws KeyStoreException
	{
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		kss.engineSetCertificateEntry(alias, cert);
	}

	/**
	 * Assigns the given, already protected key to the given alias.
	 * @param alias the alias name
	 * @param key the key to be associated with the alias.
	 * @param chain the certificate chain for the corresponding public key.
	 */
	public final void setKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		// The key bytes are handed over as given; nothing here protects them or checks them
		// against the chain.
		kss.engineSetKeyEntry(alias, key, chain);
	}

	/**
	 * Assigns the given key to the given alias, protecting it with the given
	 * password.  The given key must be accompanied by a certificate
	 * chain certifying the corresponding public key.
	 * @param alias the alias name
	 * @param key the key to be associated with the alias.
	 * @param password the password to protect the key.
	 * @param chain the certificate chain for the corresponding public key.
	 */
	public final void setKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");

		kss.engineSetKeyEntry(alias, key, password, chain);
	}

	/**
	 * Returns the number of entries in the keystore
	 * @return	   the number of entries in the keystore
	 */
	public final int size () throws KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");

		return (kss.engineSize());
	}
	
	/**
	 * Stores the keystore to the Output Stream, and protects its
	 * integrity with the given password.
	 * @param stream the output stream to which this keystore is written.
	 * @param password  the password to generate the keystore integrity check
	 */
	public final void store(OutputStream stream, char[] password) throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException {
		if (!initialized)
			throw new KeyStoreException("Uninitialized keystore");
		// The stream and password go to the spi unchecked; null handling is up to the spi.
		kss.engineStore(stream, password);	
	}

	//===================================================================================
	//= Constructor
	//===================================================================================
	
	/**
	 * Creates a <code>KeyStore</code> with
	 * the given arguments.
	 * @param keyStoreSpi the implementation of the keystore
	 * @param provider the provider of the keystore
	 * @param type the type of the keystore
	 */
	protected KeyStore(KeyStoreSpi keyStoreSpi, Provider provider, String type){
		// initialized stays false here, so a new instance must go through load before any entry
		// operation.
		this.kss 	= keyStoreSpi;
		this.prov 	= provider;
		this.type_ 	= type;
	}
}
