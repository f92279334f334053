/*
 * Produces bytes in blocks, each block being digest(seed || toByte(counter)). The counter restarts
 * at 0 on each reseed.
 */
package kr.co.dratelix.lock.provider.random;

import kr.co.dratelix.security.MessageDigest;

public class MessageDigestRandom extends BaseSecureRandom {
	
	private static final long serialVersionUID = -4361951137189595982L;
	
	private MessageDigest md;
	/**
	 * Counts the bytes of the current digest still unread; 0 forces a new block.
	 */
	private int k=0;
	private byte digest[];
	private byte seed[];
	private int s;
	
	public MessageDigestRandom(MessageDigest md) {
		this.md = md;
		// This digest of empty input is discarded, since k=0 makes the first read compute a fresh
		// block.
		digest = md.digest();
	}
	
	protected void engineNextBytes(byte bts[]) {
		for(int i=0; i<bts.length; i++) {
			bts[i] = getRandomBytes();
		}
	}
	
	protected void engineSetSeed(byte bts[]) {
		seed = bts;
		s = 0;
	}
	
	private byte getRandomBytes() {
		if(k==0) {
			md.update(seed);
			md.update(toByte(s++));
			digest = md.digest();
			k = digest.length;
		}
		return digest[digest.length-k--];
	}
}
