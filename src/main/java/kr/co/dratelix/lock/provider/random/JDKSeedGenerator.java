/*
 * Supplies a seed of ceil(bits/8) bytes from SecureRandom.getSeed. The seed is fetched once and
 * the same array is returned on every later call.
 */
package kr.co.dratelix.lock.provider.random;

import kr.co.dratelix.security.SecureRandom;

public class JDKSeedGenerator extends SeedGenerator {
	
	private static final int DEF_RAND = 160;
	
	private int nb;
	private int n;
	private byte[] sb=null;
	
	public JDKSeedGenerator() {
		this(DEF_RAND);
	}
	
	public JDKSeedGenerator(int i) {
		nb = i;
		// Rounds the bit count up to whole bytes; for example, 160 gives ((159>>3)+1) = 20.
		n = ((nb-1) >> 3) + 1;
	}
	
	public byte[] getSeed() {
		if(sb==null) {
			sb = SecureRandom.getSeed(n);
		}
		return sb;
	}
	
	public int[] getStatus() {
		int[] status = { nb, nb };
		return status;
	}
}
