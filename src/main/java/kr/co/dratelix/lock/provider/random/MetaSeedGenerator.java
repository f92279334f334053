/*
 * Draws a 20-byte seed from a shared default SecureRandom. The static setSeed must run before any
 * instance is constructed.
 */
package kr.co.dratelix.lock.provider.random;

import kr.co.dratelix.security.SecureRandom;

public class MetaSeedGenerator extends SeedGenerator {
	
	private static final int DEF_RAND = 160;
	private static final int SBSIZE = 20;
	private static SecureRandom secRandom = null;
	
	private int nb;
	private byte[] sb=null;
	
	public MetaSeedGenerator() {
		this(DEF_RAND);
	}

	/**
	 * Without a prior static setSeed call, construction throws.
	 */
	public MetaSeedGenerator(int i) throws RandomException {
		if(secRandom==null) {
			throw new RandomException("초기 시드가 설정되지 않았습니다.");
		}
		nb = i;
	}
	
	public byte[] getSeed() {
		// Computed once and cached; later calls return the same array.
		if(sb==null) {
			sb = new byte[SBSIZE];
			secRandom.nextBytes(sb);
		}
		return sb;
	}

	public int[] getStatus() {
		int[] status = { nb, nb };
		return status;
	}
	
	public static void setSeed(byte seed[]) {
		secRandom = BaseSecureRandom.getDefault();
		secRandom.setSeed(seed);
	}
}
