/*
 * Wraps encoded key bytes labelled PKCS#8; getEncoded returns the very array passed in, not a
 * copy.
 */
package kr.co.dratelix.security.spec;

public class PKCS8EncodedKeySpec extends EncodedKeySpec {

	public PKCS8EncodedKeySpec(byte encodedKey[]) {
		key = encodedKey;
	}

	public byte[] getEncoded() {
		return key;
	}

	public final String getFormat() {
		return "PKCS#8";
	}

	private byte key[];
}
