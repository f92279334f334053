package kr.co.dratelix.security.javautil;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import kr.co.dratelix.security.Provider;

/**
 * Walks provider keys, skipping those whose lookup gives null, and yields keys or values by flag.
 */
class Providers implements Enumeration {

	private Provider prov;

	private Enumeration ks;

	private boolean flag;

	private String old_name;

	private String new_name;

	Providers(Provider provider, Enumeration keys, boolean returnKeys) {
		prov = provider;
		ks = keys;
		flag = returnKeys;
	}

	public boolean hasMoreElements() {
		// Peeks without consuming, so repeated calls skip no entry.
		return nextElementName(false) != null ? true : false;
	}

	public Object nextElement() {
		String name = nextElementName(true);
		if (name == null)
			throw new NoSuchElementException("No more elements!");
		// new_name holds the key that belongs to the value just taken.
		if (flag)
			return new_name;
		else
			return name;
	}

	// When consume is false, the found value is kept for the next call.
	private String nextElementName(boolean consume) {
		if (old_name != null) {
			String name = old_name;
			if (consume)
				old_name = null;
			return name;
		}
		if (!ks.hasMoreElements())
			return null;
		new_name = (String) ks.nextElement();
		String name = prov.getProperty(new_name);
		if (name != null) {
			if (!consume)
				old_name = name;
			return name;
		}
		return nextElementName(consume);
	}
}
