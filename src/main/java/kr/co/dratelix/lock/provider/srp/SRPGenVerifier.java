/*
 * Computes the SRP password verifier v = g^x mod N, where x is SHA-1(salt || SHA-1(username ":"
 * password)) read as an unsigned integer. It then packages v with the username, salt, g and N as
 * an SRPParameterSpec for the server. The constructor only copies inputs from a
 * ClientParameterSpec, and each toSRPParams call recomputes v.
 */
package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidParameterException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class SRPGenVerifier {
	private BigInteger v = null;

	private byte[] salt;

	private byte[] username;

	private byte[] password;

	private BigInteger g;

	private BigInteger n;

	public SRPGenVerifier(AlgorithmParameterSpec params){
		if(params instanceof ClientParameterSpec){
			this.g = ((ClientParameterSpec)params).getG();
			this.n = ((ClientParameterSpec)params).getN();
			this.salt = ((ClientParameterSpec)params).getSalt();
			this.username = ((ClientParameterSpec)params).getUsername();
			this.password = ((ClientParameterSpec)params).getPassword();
		}
		else{
			throw new InvalidParameterException("ClientParameterSpec이 필요합니다.");
		}
	}

	/**
	 * The two-level hash keeps the password out of the outer digest: the inner hash binds username
	 * and password, and the outer hash mixes in the salt.
	 */
	private void generateVerifier(){
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1", "JLOCK");
		} catch (Exception e) {
			throw new JlockErrorException(e.toString());
		}

		md.update(this.username);
		// The separator bytes come from String.getBytes(), which uses the platform default
		// charset.
		md.update(":".getBytes());
		md.update(this.password);
		byte[] up = md.digest();
		md.reset();

		md.update(this.salt);
		md.update(up);
		byte[] xb = md.digest();
		// Signum 1 forces a non-negative x even when the digest's first byte has its high bit set,
		// such as 0x9A.
		BigInteger x = new BigInteger(1, xb);
		v = g.modPow(x, n);
	}

	/**
	 * The salt is passed as a positive BigInteger; SRPParameterSpec.getSalt turns it back into
	 * bytes.
	 */
	public SRPParameterSpec toSRPParams(){
		generateVerifier();
		if (this.v == null)
			throw new InvalidParameterException("패스워드 검증기(password verifier)가 생성되지 않았습니다.");
		else
			return new SRPParameterSpec(this.username, new BigInteger(1, this.salt), g, n, v);
	}
}
