/*
 * Holds SRP parameters: username U, salt s, generator g, prime modulus N, and an optional password
 * verifier v. The spec is built from values or parsed from DER, a SEQUENCE of an OCTET STRING U
 * followed by INTEGERs s, g, N and, when present, v. toByteArray writes the same layout, adding v
 * only when it is non-null. That makes the four-field client form and the five-field form with v
 * round-trip through bytes.
 */
package kr.co.dratelix.lock.provider.srp;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class SRPParameterSpec implements Serializable, AlgorithmParameterSpec {
	private static final long serialVersionUID = 617399343555585157L;

	/**
	 * The parsed structure is kept only by the stream constructor; encoding never reads it.
	 */
	private transient ASN1Info asn1SRPParams;
	private final byte[] U_;
	private final BigInteger s_, g_, n_, v_;

	public SRPParameterSpec (byte[] U, BigInteger s, BigInteger g, BigInteger n) {
		U_ = U;
		s_ = s;
		g_ = g;
		n_ = n;
		v_ = null;
	}

	public SRPParameterSpec (byte[] U, BigInteger s, BigInteger g, BigInteger n, BigInteger v) {
		U_ = U;
		s_ = s;
		g_ = g;
		n_ = n;
		v_ = v;
	}

	/**
	 * Any read or cast failure becomes a RuntimeException. A fifth component is read as v only
	 * when more than four are present.
	 */
	public SRPParameterSpec(InputStream is) {
		try {
			asn1SRPParams = new ASN1Info(is);
			U_ = (byte[]) asn1SRPParams.getComponentAt(0).getValue();
			s_ = (BigInteger) asn1SRPParams.getComponentAt(1).getValue();
			g_ = (BigInteger) asn1SRPParams.getComponentAt(2).getValue();
			n_ = (BigInteger) asn1SRPParams.getComponentAt(3).getValue();
			if (asn1SRPParams.countComponents() > 4)
				v_ = (BigInteger) asn1SRPParams.getComponentAt(4).getValue();
			else
				v_ = null;
		} catch (Exception e) {
			throw new RuntimeException("잘못된 SRP 정보입니다: " + e.toString());
		}
	}

	public BigInteger getG () {
		return g_;
	}
	public BigInteger getN () {
		return n_;
	}
	public BigInteger getS () {
		return s_;
	}
	/**
	 * Derives salt bytes from s on each call and strips one leading sign byte. For example, s =
	 * 0xF0 yields [00, F0] from toByteArray and returns [F0].
	 */
	public byte[] getSalt () {
		byte[] salt = s_.toByteArray();
		if (salt[0] == 0x00) {
			byte[] temp = new byte[salt.length - 1];
			System.arraycopy(salt, 1, temp, 0, salt.length - 1);
			salt = temp;
		}
		return salt;
	}
	public byte[] getUsername () {
		return U_;
	}
	public BigInteger getV () {
		return v_;
	}

	/**
	 * The encoding is rebuilt from the fields on every call.
	 */
	public byte[] toByteArray() {
		SEQUENCE srpParamsSeq = new SEQUENCE();
		srpParamsSeq.addComponent(new OctetString(U_));
		srpParamsSeq.addComponent(new INTEGER(s_));
		srpParamsSeq.addComponent(new INTEGER(g_));
		srpParamsSeq.addComponent(new INTEGER(n_));
		if (v_ != null)
			srpParamsSeq.addComponent(new INTEGER(v_));
		try {
			return new ASN1Info(srpParamsSeq).toByteArray();
		} catch (ASN1Exception e) {
			throw new RuntimeException("부호화 오류: " + e.toString());
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The username bytes are decoded with the platform default charset for display only.
		sb.append("사용자명(username) [U]: " + new String(U_) + "\n");
		sb.append("첨가문(salt) [s]: " + s_.toString(16) + "\n");
		sb.append("기저 생성기(base generator) [g]: " + g_.toString(16) + "\n");
		sb.append("소수 모듈러스(prime modulus) [N]: " + n_.toString(16) + "\n");
		if (v_ != null) {
			sb.append("패스워드 검증기(password verifier) [v]: " + v_.toString(16) + "\n");
		}
		return sb.toString();
	}
}
