/*
 * Extends a provider with a per-key cache, so getProperty resolves each key once and then answers
 * from the cache. Entries under the listed service types resolve only if their class loads. Failed
 * or absent lookups are cached as empty strings and returned as null. Alias entries are cached
 * without a class check. elements and keys pass the raw key enumeration to Providers, which calls
 * getProperty and skips keys that resolve to null.
 */
package kr.co.dratelix.security.javautil;

import java.util.Enumeration;
import java.util.Hashtable;

import kr.co.dratelix.security.Provider;

public abstract class ExtendedProvider extends Provider {

	/**
	 * Maps each key to its resolved value; an empty string marks a key that resolved to null.
	 */
	private Hashtable implementations;

	private static String types[] = { "MessageDigest.", "Signature.",
			"KeyPairGenerator.", "Cipher.", "KeyGenerator.", "KeyFactory.",
			"SecretKeyFactory.", "KeyStore.", "KeyAgreement.",
			"AlgorithmParameters.", "AlgorithmParameterGenerator.",
			"CertificateFactory.", "Mac." };

	protected ExtendedProvider(String name, double version, String info) {
		super(name, version, info);
		implementations = new Hashtable();
	}

	public Enumeration elements() {
		return new Providers(this, super.keys(), false);
	}

	// Caches the class name if it can be loaded; otherwise drops the entry.
	private String getImplName(String key, String className) {
		try {
			Class.forName(className);
		} catch (Throwable e) {

			remove(key);
			implementations.put(key, "");
			return null;
		}
		implementations.put(key, className);
		return className;
	}

	public synchronized String getProperty(String key) {
		String value = (String) implementations.get(key);
		if (value != null)
			if (value.length() == 0)
				return null;
			else
				return value;
		value = super.getProperty(key);
		if (value == null) {
			implementations.put(key, "");
			return null;
		}
		if (key.startsWith("Alg.Alias.")) {

			implementations.put(key, value);
			return value;
		}
		for (int ctr = 0; ctr < types.length; ctr++)
			if (key.startsWith(types[ctr])) {

				return getImplName(key, value);
			}

		// A key with neither the alias prefix nor a listed type prefix is rejected as a broken
		// entry.
		throw new RuntimeException("Invalid provider entry: " + key);
	}

	public synchronized String getProperty(String key, String defaultValue) {
		throw new RuntimeException("Method not implemented!");
	}

	public Enumeration keys() {
		return new Providers(this, super.keys(), true);
	}
}
