package kr.co.dratelix.lock.provider.random;

/**
 * Source of the seed that a BaseSecureRandom starts from.
 */
public abstract class SeedGenerator {

	/** @return the seed bytes */
	public abstract byte[] getSeed();

	/** @return { bits collected, bits wanted } */
	public abstract int[] getStatus();

	/**
	 * A new generator for each call: JDKSeedGenerator keeps the seed it drew, and a shared one
	 * would give every SecureRandom the same seed.
	 * @return the default seed generator, a JDKSeedGenerator
	 */
	public static SeedGenerator getDefault() {
		return new JDKSeedGenerator();
	}
}
