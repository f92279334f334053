package kr.co.dratelix.security;

/**
 * The top-level interface for all keys: an algorithm name, an encoded form and the name of
 * that form ("RAW", "RAW_BMP", "X.509", "PKCS#8", "DER").
 */
public interface Key extends java.io.Serializable {

	/** @return the name of the key's algorithm, for example "RSA" or "DES" */
	String getAlgorithm();

	/** @return the key in its encoded form, or null if it has none */
	byte[] getEncoded();

	/** @return the name of the encoded form */
	String getFormat();
}
