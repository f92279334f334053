/*
 * Generates KCDSA key pairs. It builds or reuses domain parameters p, q and g, draws a private x
 * below q, and sets y = g^(x^-1 mod q) mod p. Parameters come from a HAS-160-hashed random seed:
 * first a large prime qq, then a prime q such that p = 2*qq*q + 1 reaches the requested length.
 * Parameters made by one generateKeyPair call are cached for later calls until an initialize
 * method clears them.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import java.math.BigInteger;

import kr.co.dratelix.lock.provider.md.HAS160;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidParameterException;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class KCDSAKeyPairGenerator extends KeyPairGenerator {

	private MessageDigest md = new HAS160();
	private SecureRandom secureRandom = null;
	private int         modLen =-1;
	private KCDSAParameters kcdsaParams;
	private boolean genParams = false;

	public KCDSAKeyPairGenerator()
	{
		super("KCDSA");
		kcdsaParams = null;
	}

	public KeyPair generateKeyPair()
	{
		try
		{
			if(secureRandom == null)
			    secureRandom = BaseSecureRandom.getDefault();
		}
		catch(Exception e)
		{
			throw new RuntimeException( e.toString() );
		}

		if (modLen == -1)
			modLen = 1024;
		// Sizes are clamped to the range 512 to 2048, then masked to a multiple of 64. For
		// example, 3000 becomes 2048, and 1000 passes the clamp and becomes 960.
		if (modLen < 512) modLen = 512;
		if (modLen > 2048) modLen = 2048;

		// round down to a multiple of 64 bits
		modLen &= 0xFFFFFFC0;
		if(kcdsaParams == null)
			kcdsaParams = getKCDSAParams(modLen);
		BigInteger x = getX(kcdsaParams);
		BigInteger y = getY(kcdsaParams, x);

		KCDSAPublicKey kdpk = new KCDSAPublicKey(y, kcdsaParams);
		KCDSAPrivateKey kdsk = new KCDSAPrivateKey(x, kcdsaParams);
		return new KeyPair(kdpk, kdsk);
	}

	private BigInteger[] generatePandQ( int pareaSize )
	{
		// Only indexes 0 to 6 are handled, meaning p sizes of 512 to 2048 in 256-bit steps; the
		// clamp in generateKeyPair keeps the index (modLen - 512) / 256 in this range.
		if ( (pareaSize < 0) || (pareaSize > 6) )
			return null;
		BigInteger[] rbi = null;
		int mdsize = md.getDigestLength();
		byte[] rbytes = new byte[mdsize];
		// Retries with a fresh digest-length random seed until getPandQ succeeds; each seed byte
		// takes the low 8 bits of nextInt.
		while (rbi == null) {
			for (int j = 0; j < mdsize; j++)
				rbytes[j] = (byte) secureRandom.nextInt();
			rbi = getPandQ(rbytes, pareaSize);
		}
		return rbi;
	}

	private static final BigInteger ONE = BigInteger.valueOf(1);
	private static final BigInteger TWO = BigInteger.valueOf(2);

	private BigInteger getG(BigInteger p, BigInteger q)
	{
		// Since p - 1 = 2*qq*q, e = 2*qq, so every g = a^e mod p satisfies g^q = 1 mod p; because
		// q is prime, any such g other than 1 has order q. a = 1 always gives 1, so the first real
		// candidate is 2.
		BigInteger e = (p.subtract(ONE)).divide(q);
		BigInteger a = ONE;
		for ( ; ; ) {
			BigInteger g = a.modPow(e, p);
			if (g.equals(ONE))
				a = a.add(ONE); // a++;
			else
				return g;
		}
	}

	private KCDSAParameters getKCDSAParams(int i)
	{
		KCDSAParameters kcdsap = null;
		if(genParams || kcdsap == null)
		{
			BigInteger pq[] = generatePandQ((i - 512) / 256);
			BigInteger p = pq[0];
			BigInteger q = pq[1];
			BigInteger g = getG(p, q);
			kcdsap = new KCDSAParameters(p, q, g);
		}
		return kcdsap;
	}

	/**
	 * Synchronized, so concurrent calls on one generator do not interleave their use of md.
	 */
	private synchronized BigInteger[] getPandQ(byte[] seed, int pareaSize)
	{
		int sl = seed.length;
		// For pareaSize 2 and a 20-byte digest: pl = 1024, ql = 160, qql = 863, k = 5 and r = 63.
		// Five full digests plus 8 bytes of a sixth fill the 108-byte qqbytes. Because r < ql, rs
		// never exceeds the digest length.
		int pl = 0x200 + 0x100 * pareaSize;
		int ql = sl * 8;
		int qql = pl - ql - 1;
		int k = qql / ql;
		int r = qql % ql;
		BigInteger qqseed = new BigInteger(1, seed);
		byte qqbytes[] = new byte[qql / 8 + 1];
		for ( int i = 0 ; i < k ; i++ ) {
			byte b1[] = md.digest(toByteArray(qqseed.add(BigInteger.valueOf(i))));
			System.arraycopy(b1, 0, qqbytes, i * sl, sl);
		}
		byte b2[] = md.digest(toByteArray(qqseed.add(BigInteger.valueOf(k))));
		int rs = r / 8 + 1;
		System.arraycopy(b2, 0, qqbytes, k * sl, rs);
		// Setting the top bit and then shifting right by one bit gives qq exactly qql bits; the
		// 0x02 bit becomes the low bit, so qq is odd.
		qqbytes[0] |= 0x80;
		qqbytes[qqbytes.length - 1] |= 0x02;
		for ( int j = qqbytes.length - 1 ; j > 0 ; j-- )
			qqbytes[j] = (byte)((qqbytes[j] & 0xff) >> 1 ^ (qqbytes[j - 1] & 0xff) << 7);

		qqbytes[0] = (byte)((qqbytes[0] & 0xff) >> 1);
		BigInteger qq = new BigInteger(1, qqbytes);
		if ( !qq.isProbablePrime( 15 ) )
			return null;
		int cp = 1;
		int cq = 0;
		BigInteger two10 = TWO.pow(10);
		BigInteger twoqq = TWO.multiply(qq);
		do {
			BigInteger bicp = BigInteger.valueOf(cp);
			BigInteger two10cp = two10.multiply(bicp);
			do {
				BigInteger bicq = BigInteger.valueOf(cq);
				BigInteger qseed = qqseed.add(two10cp).add(bicq);
				byte qbytes[] = md.digest(toByteArray(qseed));
				qbytes[0] |= 0x80;
				qbytes[qbytes.length - 1] |= 0x01;
				BigInteger q = new BigInteger(1, qbytes);
				if (q.isProbablePrime(40)) {
					BigInteger p = twoqq.multiply(q).add(ONE);
					// With qq at 863 bits and q at 160 bits, 2*qq*q has 1023 or 1024 bits, so for
					// pl = 1024 this check rejects the shorter case.
					if (p.isProbablePrime(10) && p.bitLength() >= pl) {
						BigInteger[] pq = {p, q};
						return pq;
					}
				}
				cq++;
			} while (cq < 1024);
			cp++;
			cq = 0;
		} while (cp < 4096);
		// Reached after all 4095 * 1024 seed offsets fail; generatePandQ then starts again with a
		// new seed.
		return null;
	}

	private BigInteger getX(KCDSAParameters params)
	{
		BigInteger q = params.getQ();
		// A random number of q's bit length, reduced mod q, so 0 <= x < q.
		BigInteger x = new BigInteger(q.bitLength(), secureRandom);
		x = x.mod(q);
		return x;
	}

	private BigInteger getY(KCDSAParameters params, BigInteger x)
	{
		BigInteger p = params.getP();
		BigInteger q = params.getQ();
		BigInteger g = params.getG();
		BigInteger xinv = x.modInverse(q);
		BigInteger y = g.modPow(xinv, p);
		return y;
	}

	public void initialize( int keysize )
	{
		initialize(keysize, null);
	}

	/**
	 * A null random defers to BaseSecureRandom.getDefault() at generation time; clearing
	 * kcdsaParams forces new parameters for the new size.
	 */
	public void initialize( int keysize, SecureRandom random )
	{
		secureRandom = random;
		modLen = keysize;
		kcdsaParams = null;
	}

	public void initialize(int modlen, boolean genParams, SecureRandom random) throws InvalidParameterException
	{
		secureRandom = random;
		modLen = modlen;
		this.genParams = genParams;
		kcdsaParams = null;
	}

	public void initialize(KCDSAParameters kparams, SecureRandom random) throws InvalidParameterException
	{
		secureRandom = random;
		// With modLen reset and kcdsaParams set, generateKeyPair uses these parameters instead of
		// generating new ones.
		modLen = -1;
		kcdsaParams = kparams;
	}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
	{
		if (params instanceof KCDSAParameterSpec) {
			KCDSAParameterSpec spec = (KCDSAParameterSpec)params;
			initialize(new KCDSAParameters(spec.getP(), spec.getQ(), spec.getG()), random);
		}
		else {
			throw new InvalidAlgorithmParameterException("KCDSAParameterSpec이 아닙니다.");
		}
	}

	private byte[] toByteArray(BigInteger bi) {
		byte[] bytes = bi.toByteArray();
		// Drops the sign byte that BigInteger adds when the top bit is set, so the digest input is
		// the bare magnitude; zero becomes an empty array.
		if (bytes[0] == 0) {
			byte[] trimmed = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
			bytes = trimmed;
		}
		return bytes;
	}
}
