package kr.co.dratelix.jdf.crypto;

import kr.co.dratelix.javax.crypto.BadPaddingException;
import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.IllegalBlockSizeException;
import kr.co.dratelix.javax.crypto.NoSuchPaddingException;
import kr.co.dratelix.lock.provider.rsa.RSAPublicKey;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.spec.InvalidKeySpecException;

/**
 * suv 암호화<br>
 */
public class CryptoHandler{
	/**
	 * RSA 암호화를 수행한다
	 * @param value
	 * @param publicKey
	 * @return
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeySpecException 
	 * @throws InvalidKeyException 
	 * @throws IllegalStateException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 */
	public static byte[] encPublicKeyRSA(byte[] value, PublicKey publicKey) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, InvalidKeyException, IllegalStateException, IllegalBlockSizeException, BadPaddingException{
		//RSA 암호화를 수행한다
		Cipher rsaCipher = Cipher.getInstance("RSA", "JLOCK");
		// The key is rebuilt from its encoded form as the JLOCK provider's own RSAPublicKey, so
		// any PublicKey whose encoding that class accepts can be passed in, whatever its
		// implementation class.
		RSAPublicKey pubKey = new RSAPublicKey(publicKey.getEncoded());
		// Padding is whatever the provider uses for the plain "RSA" transformation.
		rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);
		
		// RSA encrypts a single block, so value must fit within the key's modulus size minus the
		// padding overhead.
		return rsaCipher.doFinal(value);
	}
}
