package kr.co.dratelix.security;

/**
 * A holder for a public key and its private key.
 */
public final class KeyPair implements java.io.Serializable {
	private static final long serialVersionUID = -7565189502268009837L;

	private final PublicKey publicKey;
	private final PrivateKey privateKey;

	/**
	 * @param publicKey  the public key
	 * @param privateKey the private key
	 */
	public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	/** @return the public key */
	public PublicKey getPublic() {
		return publicKey;
	}

	/** @return the private key */
	public PrivateKey getPrivate() {
		return privateKey;
	}
}
