package kr.co.dratelix.lock.provider.random;

/**
 * Seed bytes for kr.co.dratelix.security.SecureRandom.getSeed. They come from the platform's
 * java.security.SecureRandom: the project's own SecureRandom seeds itself from here, so using it
 * would recurse.
 */
public final class StrongSeedGenerator {

	private static final java.security.SecureRandom SOURCE = new java.security.SecureRandom();

	private StrongSeedGenerator() {
	}

	/** @return a random value whose low 8 bits are one seed byte */
	public static int genSeed() {
		return SOURCE.nextInt();
	}
}
