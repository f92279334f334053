package kr.co.dratelix.security;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that feeds every byte it reads to a message digest.
 */
public class DigestInputStream extends FilterInputStream {

	protected MessageDigest digest;

	/**
	 * @param stream the stream to read
	 * @param digest the digest that gets the bytes read
	 */
	public DigestInputStream(InputStream stream, MessageDigest digest) {
		super(stream);
		this.digest = digest;
	}

	public int read() throws IOException {
		int b = in.read();
		if (b != -1)
			digest.update((byte) b);
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0)
			digest.update(b, off, n);
		return n;
	}
}
