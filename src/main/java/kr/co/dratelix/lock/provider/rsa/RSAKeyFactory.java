/*
 * Converts between key specifications and RSA key objects for the provider. Private keys come from
 * CRT or plain RSA specs or from PKCS #8 bytes, and public keys come from modulus/exponent specs
 * or from X.509 bytes. engineGetKeySpec works the other way, reading fields off the provider's own
 * RSAPublicKey and RSAPrivateKey classes. engineTranslateKey rebuilds such a key as a fresh
 * instance of the same class. Other key types and specs end in an exception.
 */
package kr.co.dratelix.lock.provider.rsa;

import java.math.BigInteger;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.KeyFactorySpi;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.interfaces.RSAPrivateCrtKey;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.KeySpec;
import kr.co.dratelix.security.spec.PKCS8EncodedKeySpec;
import kr.co.dratelix.security.spec.RSAPrivateCrtKeySpec;
import kr.co.dratelix.security.spec.RSAPrivateKeySpec;
import kr.co.dratelix.security.spec.RSAPublicKeySpec;
import kr.co.dratelix.security.spec.X509EncodedKeySpec;

/**
 * RSA 키 팩토리
 */
public final class RSAKeyFactory extends KeyFactorySpi {


  /**
   * PKCS #8 포맷의 개인키 명세를 바탕으로 개인키를 생성한다
   * 
   * @param keySpec 키 명세
   * @return RSA 개인키 객체
   * @throws InvalidKeySpecException
   */
  protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
      throws InvalidKeySpecException {
    try {
      if (keySpec instanceof RSAPrivateCrtKeySpec) {
        // RSAPrivateCrtKeySpec is accepted by the RSAPrivateKeySpec constructor, so this branch
        // and the next reach the same constructor, which checks for CRT fields itself and stores
        // zero where they are missing.
        return new RSAPrivateKey((RSAPrivateCrtKeySpec) keySpec);
      } else if (keySpec instanceof RSAPrivateKeySpec) {
        return new RSAPrivateKey((RSAPrivateKeySpec) keySpec);
      } else if (keySpec instanceof PKCS8EncodedKeySpec) {
        // The PKCS #8 bytes go to the byte-array constructor, whose parsing is done by
        // PKCS8PrivateKeyInfo.
        return new RSAPrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
      } else {
        throw new InvalidKeySpecException("RSA 키 명세만 허용됩니다.");
      }
    } catch (InvalidKeyException e) {
      // Parsing failures arrive as InvalidKeyException and are reported as
      // InvalidKeySpecException, the only checked exception this method declares.
      throw new InvalidKeySpecException("부적당한 키 명세입니다.");
    }
  }

  /**
   * X.509 포맷의 공개키 명세를 바탕으로 공개키를 생성한다
   * 
   * @param keySpec 키 명세
   * 
   * @return RSA 공개키 객체
   * @throws InvalidKeySpecException
   */
  protected PublicKey engineGeneratePublic(KeySpec keySpec)
      throws InvalidKeySpecException {
    // RSAPublicKeySpec 또는 X509EncodedKeySpec KeySpec 을 받아 공개키 객체를 생성함.
    try {
      if (keySpec instanceof RSAPublicKeySpec) {
        return new RSAPublicKey((RSAPublicKeySpec) keySpec);
      } else if (keySpec instanceof X509EncodedKeySpec) {
        return new RSAPublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
      } else {
        throw new InvalidKeySpecException("RSA 키 명세만 허용됩니다.");
      }
    } catch (InvalidKeyException e) {
      throw new InvalidKeySpecException("부적당한 키 명세입니다.");
    }
  }

  /**
   * Copies the key's numbers into a new spec of the requested class. isAssignableFrom accepts the
   * named spec class or a subclass of it, so asking for a broader type such as KeySpec itself ends
   * in InvalidKeySpecException, and a null class throws NullPointerException from
   * isAssignableFrom.
   */
  protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
    if (key instanceof RSAPublicKey) {

      if (RSAPublicKeySpec.class.isAssignableFrom(keySpec)) {
        RSAPublicKey rsaPubKey = (RSAPublicKey) key;
        return new RSAPublicKeySpec(rsaPubKey.getModulus(), rsaPubKey.getPublicExponent());
      } else {
        if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
          return new X509EncodedKeySpec(key.getEncoded());
        } else {
          throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.");
        }
      }
    } else if (key instanceof RSAPrivateKey) {
      RSAPrivateKey rsaPrivKey = (RSAPrivateKey) key;

      // The CRT test must come before the RSAPrivateKeySpec test because the CRT class is a
      // subtype of it: RSAPrivateKeySpec.isAssignableFrom would also match a CRT request and
      // return a plain spec. A key built without primes yields a CRT spec full of zeros.
      if (RSAPrivateCrtKeySpec.class.isAssignableFrom(keySpec)) {
        return new RSAPrivateCrtKeySpec(rsaPrivKey.getModulus(), rsaPrivKey.getPublicExponent(),
            rsaPrivKey.getPrivateExponent(), rsaPrivKey.getPrimeP(), rsaPrivKey.getPrimeQ(),
            rsaPrivKey.getPrimeExponentP(), rsaPrivKey.getPrimeExponentQ(),
            rsaPrivKey.getCrtCoefficient());
      } else {
        if (RSAPrivateKeySpec.class.isAssignableFrom(keySpec)) {
          return new RSAPrivateKeySpec(rsaPrivKey.getModulus(), rsaPrivKey.getPrivateExponent());
        } else {
          if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
            return new PKCS8EncodedKeySpec(rsaPrivKey.getEncoded());
          } else {
            throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.");
          }
        }
      }
    } else {
      throw new InvalidKeySpecException("RSA 키만 변환할 수 있습니다.");
    }
  }

  /**
   * 키 변환
   * 
   * @param key 키
   * @return 키 객체
   * 
   * @throws InvalidKeyException
   */
  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    // Only the provider's own key classes are handled; the key is rebuilt from its numbers, so the
    // result is a new object with a freshly built ASN.1 encoding.
    if (key instanceof RSAPublicKey) {
      BigInteger n = ((RSAPublicKey) key).getModulus();
      BigInteger e = ((RSAPublicKey) key).getPublicExponent();
      return new RSAPublicKey(n, e);
    } else if (key instanceof RSAPrivateKey) {
      BigInteger n = ((RSAPrivateKey) key).getModulus();
      BigInteger d = ((RSAPrivateKey) key).getPrivateExponent();

      if (key instanceof RSAPrivateCrtKey) {
        BigInteger e = ((RSAPrivateCrtKey) key).getPublicExponent();
        BigInteger p = ((RSAPrivateCrtKey) key).getPrimeP();
        BigInteger q = ((RSAPrivateCrtKey) key).getPrimeQ();
        BigInteger ep = ((RSAPrivateCrtKey) key).getPrimeExponentP();
        BigInteger eq = ((RSAPrivateCrtKey) key).getPrimeExponentQ();
        BigInteger u = ((RSAPrivateCrtKey) key).getCrtCoefficient();
        // The eight-argument constructor swaps p and q when p < q and then recomputes ep, eq and
        // u, so the copy keeps p as the larger prime.
        return new RSAPrivateKey(n, e, d, p, q, ep, eq, u);
      } else {
        return new RSAPrivateKey(n, d);
      }
    } else {
      throw new InvalidKeyException("RSAPublicKey와 RSAPrivateKey 타입만 변환할 수 있습니다.");
    }
  }
  
}
