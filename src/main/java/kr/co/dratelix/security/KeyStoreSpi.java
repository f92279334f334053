/*
 * Declares what a key store implementation must do: list, test and delete entries named by alias,
 * read and write key entries (a key with its certificate chain) and certificate entries, and load
 * or store the whole store from a stream under a password. Every method is abstract, so all
 * behaviour comes from the registered subclass.
 */
package kr.co.dratelix.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import kr.co.dratelix.security.cert.Certificate;
import kr.co.dratelix.security.cert.CertificateException;

/**
 * The service provider interface of KeyStore. A provider registers its subclass under
 * "KeyStore.type".
 */
public abstract class KeyStoreSpi {

	public abstract Enumeration engineAliases();

	public abstract boolean engineContainsAlias(String alias);

	public abstract void engineDeleteEntry(String alias) throws KeyStoreException;

	public abstract Certificate engineGetCertificate(String alias);

	public abstract String engineGetCertificateAlias(Certificate cert);

	public abstract Certificate[] engineGetCertificateChain(String alias);

	public abstract Date engineGetCreationDate(String alias);

	/**
	 * The password is what recovers the stored key; a key that cannot be recovered gives
	 * UnrecoverableKeyException.
	 */
	public abstract Key engineGetKey(String alias, char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException;

	public abstract boolean engineIsCertificateEntry(String alias);

	public abstract boolean engineIsKeyEntry(String alias);

	public abstract void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException;

	public abstract void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException;

	/**
	 * Takes the key already in encoded bytes, so no password is passed.
	 */
	public abstract void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException;

	public abstract void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
			throws KeyStoreException;

	public abstract int engineSize();

	public abstract void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException;
}
