/*
 * Implements either side of the SRP shared-secret computation as a KeyAgreementSpi. engineInit
 * with a private key and its parameter spec fixes the role, client or server. engineDoPhase then
 * takes the peer's public key, computes the raw shared value S and stores SHA-1-derived secret
 * bytes. The engineGenerateSecret variants return those bytes, copy them or cut a cipher key from
 * them. The call order is init with parameters, one doPhase with lastPhase true, then generate.
 */
package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.KeyAgreementSpi;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.ShortBufferException;
import kr.co.dratelix.lock.provider.key.DESKeyGenerator;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class SRPKeyAgreement extends KeyAgreementSpi {
	private SecureRandom rand;

	private ClientPrivateKey clientPrivKey;

	private ClientParameterSpec clientParams;

	private ServerPrivateKey serverPrivKey;

	private SRPParameterSpec serverParams;

	private byte[] secret;

	public SRPKeyAgreement() {
	}

	public SecureRandom getSecureRandom () {
		return rand;
	}

	/**
	 * The peer key type must match the role chosen at init: a client needs a ServerPublicKey and a
	 * server needs a ClientPublicKey.
	 */
	public Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
		if (clientPrivKey != null) {
			if (! (key instanceof ServerPublicKey))
				throw new InvalidKeyException("SRP 서버 공개키가 필요합니다.");
		} else if (serverPrivKey != null) {
			if (! (key instanceof ClientPublicKey))
				throw new InvalidKeyException("SRP 클라이언트 공개키가 필요합니다.");
		}

		// SRP here has exactly one phase, so an intermediate phase is refused.
		if (!lastPhase)
			throw new IllegalStateException("SRP 키 협상은 한 번의 단계로 이루어집니다.");

		BigInteger s;
		if (clientPrivKey != null) {
			ServerPublicKey serverPubKey = (ServerPublicKey) key;

			BigInteger n = clientParams.getN();
			BigInteger g = clientParams.getG();
			BigInteger B1 = serverPubKey.getB();
			BigInteger u = serverPubKey.getU();
			// Rejects B ≡ 0 mod N and u = 0, which would make the shared value independent of the
			// password.
			if (B1 == null || B1.mod(n).signum() == 0 || u == null || u.signum() == 0)
				throw new InvalidKeyException("SRP 서버 공개값이 올바르지 않습니다.");
			BigInteger x = clientPrivKey.getX();
			BigInteger a = clientPrivKey.getA();
			// The server sends B = v + g^b with v = g^x, so B - g^x mod N leaves g^b.
			BigInteger Bgxn = B1.subtract(g.modPow(x, n)).mod(n);

			BigInteger nsub1 = n.subtract(BigInteger.valueOf(1L));
			// The client computes S = (g^b)^(a + u·x). Reducing the exponent mod N-1 gives the
			// same S by Fermat's little theorem when N is prime and the base is nonzero mod N.
			BigInteger auxn = a.add(u.multiply(x)).mod(nsub1);
			s = Bgxn.modPow(auxn, n);
		}
		else {
			ClientPublicKey clientPubKey = (ClientPublicKey) key;

			BigInteger n = serverParams.getN();
			BigInteger A = clientPubKey.getA();
			if (A == null || A.mod(n).signum() == 0)
				throw new InvalidKeyException("SRP 클라이언트 공개값이 올바르지 않습니다.");
			BigInteger v = serverPrivKey.getV();
			BigInteger u = serverPrivKey.getU();
			BigInteger b = serverPrivKey.getB();
			// The server computes S = (A · v^u)^b = (g^a · g^(x·u))^b, which equals the client's
			// g^(b(a + u·x)).
			BigInteger Avun = A.multiply(v.modPow(u, n)).mod(n);
			s = Avun.modPow(b, n);
		}

		// BigInteger.toByteArray adds a 0x00 sign byte when the top bit is set, for example S =
		// 0x80FF gives [00, 80, FF]. That byte is dropped so both sides hash the same magnitude
		// bytes.
		byte[] k = s.toByteArray();
		if (k[0] == 0x00) {
			byte[] temp = new byte[k.length - 1];
			System.arraycopy(k, 1, temp, 0, k.length - 1);
			k = temp;
		}

		this.secret = interleave(k);
		// No intermediate key exists, so the result is null.
		return null;
	}

	/**
	 * Returns the stored array itself, which is null until engineDoPhase has run.
	 */
	public byte[] engineGenerateSecret() throws IllegalStateException {
		return secret;
	}

	public int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException {
		if (sharedSecret.length - offset < this.secret.length)
			throw new ShortBufferException("출력 버퍼가 시크릿을 갖기에 충분하지 않습니다.");
		System.arraycopy(this.secret, 0, sharedSecret, offset, this.secret.length);
		return this.secret.length;
	}

	/**
	 * Each branch takes key bytes from the start of the 40-byte secret. setParity writes into the
	 * stored secret, so later calls see the parity-adjusted bytes.
	 */
	public SecretKey engineGenerateSecret(String algorithm)
	throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
		if (algorithm.equals("DES")) {
			if (this.secret.length < 8)
				throw new InvalidKeyException("생성된 시크릿이 DES 키로 사용하기에 부족합니다.");
			DESKeyGenerator.setParity(this.secret, 0);
			return new RawSecretKey(this.secret, 0, 8, "RAW");
		}
		else if (algorithm.equals("3DES")) {
			if (this.secret.length < 24)
				throw new InvalidKeyException("생성된 시크릿이 TripleDES 키로 사용하기에 부족합니다.");
			DESKeyGenerator.setParity(this.secret, 0);
			DESKeyGenerator.setParity(this.secret, 8);
			DESKeyGenerator.setParity(this.secret, 16);
			return new RawSecretKey(this.secret, 0, 24, "RAW");
		}
		else if (algorithm.equals("IDEA")) {
			if (this.secret.length < 16)
				throw new InvalidKeyException("생성된 시크릿이 IDEA 키로 사용하기에 부족합니다.");
			return new RawSecretKey(this.secret, 0, 16, "RAW");
		}
		else if (algorithm.equals("SEED")) {
			if (this.secret.length < 16)
				throw new InvalidKeyException("생성된 시크릿이 SEED키로 사용하기에 부족합니다.");
			return new RawSecretKey(this.secret, 0, 16, "RAW");
		}
		else if (algorithm.equals("CAST128")) {
			if (this.secret.length < 16)
				throw new InvalidKeyException("생성된 시크릿이 CAST128 키로 사용하기에 부족합니다.");
			return new RawSecretKey(this.secret, 0, 16, "RAW");
		}
		throw new NoSuchAlgorithmException(algorithm + " 알고리즘은 지원되지 않습니다.");
	}

	/**
	 * Initialization without a parameter spec always fails. The message names the spec that the
	 * given key type needs.
	 */
	public void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
		if ((key instanceof ClientPrivateKey))
			throw new InvalidKeyException("ClientParameterSpec이 필요합니다.");
		else if ((key instanceof ServerPrivateKey))
			throw new InvalidKeyException("SRPParameterSpec이 필요합니다.");
		else
			throw new InvalidKeyException("SRP 비밀키만 허용됩니다.");
	}

	/**
	 * All role state is cleared first, so a failed re-init leaves no earlier key or parameters
	 * behind.
	 */
	public void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
		this.clientPrivKey = null;
		this.serverPrivKey = null;
		this.clientParams = null;
		this.serverParams = null;
		this.rand = random;

		if ((key instanceof ClientPrivateKey)) {
			if (!(params instanceof ClientParameterSpec))
				throw new InvalidKeyException("ClientParameterSpec만 허용됩니다.");
			this.clientPrivKey = (ClientPrivateKey) key;
			this.clientParams = (ClientParameterSpec) params;
		}
		else if ((key instanceof ServerPrivateKey)) {
			if (!(params instanceof SRPParameterSpec))
				throw new InvalidKeyException("SRPParameterSpec만 허용됩니다.");
			this.serverPrivKey = (ServerPrivateKey) key;
			this.serverParams = (SRPParameterSpec) params;
		}
		else
			throw new InvalidKeyException("SRP 비밀키만 허용됩니다.");
	}

	/**
	 * Splits k into even-indexed and odd-indexed bytes, hashes each half with SHA-1 and
	 * interleaves the two 20-byte digests into 40 bytes. For example, a 5-byte k [k0..k4] loses
	 * k0, giving e=[k1,k3] and f=[k2,k4]; the result is g0,h0,g1,h1 and so on.
	 */
	private byte[] interleave (byte[] k) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1", "JLOCK");
		} catch (Exception e) {
			throw new JlockErrorException(e.toString());
		}
		// An odd length drops the first byte so the pairs split evenly.
		if (k.length % 2 != 0) {
			byte[] temp = new byte[k.length - 1];
			System.arraycopy(k, 1, temp, 0, k.length - 1);
			k = temp;
		}
		byte[] e = new byte[k.length / 2];
		byte[] f = new byte[k.length / 2];
		for (int i = 0, j = 0; i < k.length; i += 2, j++) {
			e[j] = k[i];
			f[j] = k[i + 1];
		}
		byte[] g = md.digest(e);
		byte[] h = md.digest(f);
		byte[] result = new byte [g.length + h.length];
		// The loop steps two at a time over result and relies on g and h having equal length.
		for (int i = 0, j = 0; i < result.length; i += 2, j++) {
			result [i] = g [j];
			result [i + 1] = h [j];
		}
		return result;
	}
}
