package kr.co.dratelix.security.javautil;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import kr.co.dratelix.security.Provider;

/**
 * Walks provider keys, skipping those whose lookup gives null, and yields keys or values by returnKeys_.
 */
class Providers implements Enumeration {

	private Provider prov;

	private Enumeration keys_;

	private boolean returnKeys_;

	private String peekedValue;

	private String currentKey;

	Providers(Provider provider, Enumeration keys, boolean returnKeys) {
		prov = provider;
		keys_ = keys;
		returnKeys_ = returnKeys;
	}

	public boolean hasMoreElements() {
		// Peeks without consuming, so repeated calls skip no entry.
		return nextElementName(false) != null;
	}

	public Object nextElement() {
		String name = nextElementName(true);
		if (name == null)
			throw new NoSuchElementException("No more elements!");
		// currentKey holds the key that belongs to the value just taken.
		if (returnKeys_)
			return currentKey;
		else
			return name;
	}

	// When consume is false, the found value is kept for the next call.
	private String nextElementName(boolean consume) {
		if (peekedValue != null) {
			String name = peekedValue;
			if (consume)
				peekedValue = null;
			return name;
		}
		if (!keys_.hasMoreElements())
			return null;
		currentKey = (String) keys_.nextElement();
		String name = prov.getProperty(currentKey);
		if (name != null) {
			if (!consume)
				peekedValue = name;
			return name;
		}
		return nextElementName(consume);
	}
}
