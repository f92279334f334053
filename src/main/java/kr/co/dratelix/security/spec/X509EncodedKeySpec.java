/*
 * Wraps encoded key bytes labelled X.509; getEncoded returns the caller's array itself.
 */
package kr.co.dratelix.security.spec;

public class X509EncodedKeySpec extends EncodedKeySpec {

	public X509EncodedKeySpec(byte encodedKey[]) {
		key = encodedKey;
	}

	public byte[] getEncoded() {
		return key;
	}

	public final String getFormat() {
		return "X.509";
	}

	private byte key[];
}
