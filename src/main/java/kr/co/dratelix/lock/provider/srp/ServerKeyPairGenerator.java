/*
 * Generates a server SRP key pair from the g, N and v of an SRPParameterSpec. It picks a random
 * private exponent b, publishes B = v + g^b mod N together with a random u, and keeps v, b and u
 * private. initialize with the parameter spec must run first because it supplies g, N and v; the
 * int-size initializers always throw.
 */
package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class ServerKeyPairGenerator extends KeyPairGenerator {

	private SecureRandom srand;

	private BigInteger g;

	private BigInteger n;

    private BigInteger v;

	public ServerKeyPairGenerator() {
		super("SRPServer");
	}

	public KeyPair generateKeyPair() {
		// If no random source was given, or null was passed, the default BaseSecureRandom is used.
		if (srand == null) {
			try {
				srand = BaseSecureRandom.getDefault();
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
		int primeLen = n.bitLength();
		BigInteger sb;
		do {
			// Draws uniformly below 2^bitLength(N) and redraws while the value exceeds N, for
			// example, with a 10-bit N = 1000, any draw from 1001 to 1023.
			sb = new BigInteger(primeLen, srand);
		} while (sb.compareTo(n) > 0);

		// Adding v hides g^b behind the password verifier. Only a client that knows x can subtract
		// g^x = v and recover g^b.
		BigInteger lb = v.add(g.modPow(sb, n)).mod(n);
		BigInteger u;
		do {
			// u is drawn the same way and can be zero; the client side of SRPKeyAgreement rejects
			// u = 0.
			u = new BigInteger(primeLen, srand);
		} while (u.compareTo(n) > 0);

		ServerPublicKey pubKey = new ServerPublicKey(lb, u);
		ServerPrivateKey privKey = new ServerPrivateKey(v, sb, u);
		return new KeyPair(pubKey, privKey);
	}

	public void initialize (int keysize) {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}

	public void initialize(int keysize, SecureRandom random) {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}

	public void initialize (AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException {
		this.srand = random;
		if (params instanceof SRPParameterSpec) {
			this.g = ((SRPParameterSpec) params).getG();
			this.n = ((SRPParameterSpec) params).getN();
			this.v = ((SRPParameterSpec) params).getV();
		} else
			throw new InvalidAlgorithmParameterException("매개변수는 SRPParameterSpec이어야 합니다.");
	}
}
