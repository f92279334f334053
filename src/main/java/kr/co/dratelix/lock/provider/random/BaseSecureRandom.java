/*
 * Base class for the provider's random generators. It seeds lazily and delegates byte output and
 * seeding to the subclass engine methods. A static class reference picks which subclass getDefault
 * builds, and setDefault can change it. nextBytes seeds from SeedGenerator.getDefault on first use
 * if no seed was given. Both nextBytes and setSeed(byte[]) are synchronized on the instance.
 */
package kr.co.dratelix.lock.provider.random;

import kr.co.dratelix.security.SecureRandom;

public abstract class BaseSecureRandom extends SecureRandom {
	
	private boolean seeded;
	/**
	 * Stays false until the constructor body runs, so setSeed(byte[]) ignores any call made before
	 * then.
	 */
	private boolean initialized = false;
	private static Class src = SHA1Random.class;
	
	protected BaseSecureRandom() {
		super(new byte[8]);
		seeded = false;
		initialized = true;
	}
	
	protected abstract void engineNextBytes(byte[] bts);

	protected abstract void engineSetSeed(byte[] bts);
	

	public static final SecureRandom getDefault() {
		return getSRInstance(src);
	}
	
	private static SecureRandom getSRInstance(Class cl) throws RandomException {
		SecureRandom secureRandom = null;
		try {
			secureRandom = (SecureRandom) cl.newInstance();
		} catch (Exception e) {
			throw new RandomException("SecureRandom 인스턴스 생성 중 내부 오류 발생: "+e.getMessage());
		}
		return secureRandom;
	}

	public final synchronized void nextBytes(byte[] bts) {
		if(!seeded) {
			setSeed();
		}
		engineNextBytes(bts);
	}

	/**
	 * Builds one instance first, so a class that cannot be instantiated throws RandomException and
	 * leaves the current default unchanged.
	 */
	public final static void setDefault(Class cl) throws RandomException {
		getSRInstance(cl);
		src = cl;
	}

	public final void setSeed() {
		SeedGenerator sg = SeedGenerator.getDefault();
		byte[] bt = sg.getSeed();
		setSeed(bt);
	}
	
	public final synchronized void setSeed(byte[] bts) {
		if(!initialized) {
			return;
		}
		engineSetSeed(bts);
		seeded = true;
	}
	
	public final void setSeed(long s) {
		setSeed(toByte(s));
	}
	
	/**
	 * Big-endian 8-byte form; for example, 258 gives {0,0,0,0,0,0,1,2}.
	 */
	static byte[] toByte(long l) {
		int BS=8;
		byte[] b = new byte[BS];
		for(int i=BS-1; i>=0; i--) {
			b[i] = (byte)l;
			l >>>= 8;
		}
		return b;
	}
}
