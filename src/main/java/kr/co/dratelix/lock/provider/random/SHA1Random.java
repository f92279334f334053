/*
 * The default generator class, using the provider's SHA1 digest.
 */
package kr.co.dratelix.lock.provider.random;

import kr.co.dratelix.lock.provider.md.SHA1;

public final class SHA1Random extends MessageDigestRandom {
	
	private static final long serialVersionUID = 966503698652720139L;
	
	public SHA1Random() {
		super(new SHA1());
	}
}
