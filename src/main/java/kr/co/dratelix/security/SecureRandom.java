package kr.co.dratelix.security;

import java.util.Random;

import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.lock.provider.random.StrongSeedGenerator;

/**
 * All randomness comes from a BaseSecureRandom created on first use. Because next is overridden,
 * the inherited Random methods such as nextInt also draw from that generator.
 */
public class SecureRandom extends Random{
	//===================================================================================
	//= Attributes
	//===================================================================================
	
	private static final long serialVersionUID = -9131918928917264609L;

	/**
	 * This stays null until the first nextBytes or setSeed call.
	 */
	private SecureRandom random_;   
	private byte[] seed_;

	//===================================================================================
	//= Method
	//===================================================================================
	
	public static byte[] getSeed(int numBytes) {
		// A negative numBytes throws NegativeArraySizeException. Each byte is the low 8 bits of
		// one genSeed result.
		byte[] seed = new byte[numBytes];
		for(int i = 0 ; i < numBytes; i++)
			seed[i] = (byte)StrongSeedGenerator.genSeed();

		return(seed);
	}

	private void initialize() {
		if(random_ == null){
			random_ = BaseSecureRandom.getDefault();
			if(seed_ != null){
				// The constructor seed is applied only once, when the generator is first created.
				// The generator keeps the array it is given, so it gets a copy of the seed.
				random_.setSeed(seed_.clone()); 

				// The seed array is zeroed afterwards. The constructor stored the caller's
				// reference, so the caller's array is wiped too.
				for (int i=0; i<seed_.length; i++)
					seed_[i] = 0;
			}
		}
	}

	/**
	 * Returns the next pseudorandom, uniformly distributed int value
	 * from this random number generator's sequence.
	 */
	protected final int next(int numBits) {
		// Four random bytes are packed big-endian: bytes 01 02 03 04 give 0x01020304.
		byte[] b = new byte[4];
		nextBytes(b);

		int value  = 0;
		for (int k=0; k<4; k++){ 
			value <<= 8;
			value |= b[k] & 0xFF;
		}

		int mask = 0xffffffff;
		// With numBits 8 the mask is 0xffffffff >>> 24 = 0xFF, keeping the low byte (0x04 in the
		// example above). With numBits 32 the shift is 0 and all bits are kept.
		mask >>>= (32-numBits);

		return(value & mask);
	}

	/**
	 * Generates a user-specified number of random bytes.
	 * @param bytes the array to be filled in with random bytes.
	 */
	public void nextBytes(byte[] bytes) {
		initialize();
		random_.nextBytes(bytes);
	}

	/**
	 * Reseed this random object. The given seed supplements, rather than replaces, the existing seed. Thus, repeated calls are guaranteed
	 * never to reduce randomness.
	 * @param seed  the seed.
	 */
	public void setSeed(byte[] seed) {
		initialize();
		random_.setSeed(seed);
	}

	/**
	 * Reseed this random object.
	 * @param seed the seed.
	 */
	public void setSeed(long seed) {
		// Random's constructor calls setSeed(long) on subclasses during super(0), before seed_ is
		// assigned. Skipping 0 keeps initialize from running at that point. As a side effect, a
		// caller's setSeed(0L) also does nothing.
		if (seed != 0) {
			initialize();
			random_.setSeed(seed);
		}
	}
	
	//===================================================================================
	//= Constructor
	//===================================================================================
	
	/**
	 * Construct a secure random number generator
	 */
	public SecureRandom() {
		this(null);
	}

   	/**
   	 * Construct a secure random number generator that uses the specified seed.
   	 * @param seed The seed that's used to seed the generator.
   	 */
	public SecureRandom(byte[] seed){
		// A null seed means the generator is used without an extra seed.
		super(0);
		this.seed_ = seed;
	}
}
