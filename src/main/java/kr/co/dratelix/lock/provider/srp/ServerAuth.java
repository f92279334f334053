/*
 * Recomputes the SHA-1 proof over the client's A, the client's verifier m1 and the shared secret
 * K, in that order. verify checks it against a supplied value with BlockUtil.equals.
 */
package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.MessageDigest;

public class ServerAuth {

	private BigInteger A;
	private byte[] m1;

	private byte[] K;

	public ServerAuth(ClientPublicKey clientPubKey, byte[] clientVerifier, byte[] secret) {
		A = clientPubKey.getA();
		m1 = clientVerifier; 
		K = secret; 
	}

	public byte[] generateVerifier() {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1", "JLOCK");
		} catch (Exception e) {
			throw new JlockErrorException(e.toString());
		}
		// A is hashed with toByteArray, so any leading sign byte is part of the input and the peer
		// must hash it the same way.
		md.update(A.toByteArray());
		md.update(m1);
		return md.digest(K);
	}

	public boolean verify(byte[] serverVerifier) {
		return BlockUtil.equals(generateVerifier(), serverVerifier);
	}
}
