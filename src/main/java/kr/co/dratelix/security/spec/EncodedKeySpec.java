/*
 * Base for key specs carried as encoded bytes with a named format.
 */
package kr.co.dratelix.security.spec;

public abstract class EncodedKeySpec implements KeySpec {
	public abstract byte[] getEncoded();

	public abstract String getFormat();
}
