/*
 * Generates RSA key pairs by drawing two probable primes of equal size, retrying until they are
 * far enough apart and coprime with the public exponent. The initialize overloads record the
 * target modulus length, the public exponent (65537 unless one is given) and the random source.
 * generateKeyPair calls initialize(1024) itself when no initialize has run.
 */
package kr.co.dratelix.lock.provider.rsa;

import java.math.BigInteger;

import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

public class RSAKeyPairGenerator extends KeyPairGenerator {

  private boolean initialized = false;
  private int modLen;
  private BigInteger publicExp;
  private SecureRandom secureRandom;
  private static final BigInteger F4 = BigInteger.valueOf(65537L);
  private static final BigInteger ONE = BigInteger.valueOf(1L);
  private static final BigInteger TWO = BigInteger.valueOf(2L);
  private static final int DEFAULT_STRENGTH = 1024;

  public RSAKeyPairGenerator() {
    super("RSA");
  }

  /**
   * 키쌍을 생성한다.
   * 
   * @return 생성된 키쌍
   */
  public KeyPair generateKeyPair() {
    RSAPublicKey pubKey = null;
    RSAPrivateKey privKey = null;
    boolean generated = false;						// 키쌍 생성 여부
    if (!initialized) {
      initialize(DEFAULT_STRENGTH);
    }

    // Lengths below 512 are raised to 512, and the field keeps the new value for later calls.
    if (modLen < 512) {
      modLen = 512;
    }

    // i sets each prime's size to 512 + 128*i bits: 1024 gives i = 255/256 = 0 (512-bit primes),
    // 2048 gives i = 1279/256 = 4 (1024-bit primes), and 512 gives i = -512/256 = -2 (256-bit
    // primes).
    int i;
    if (modLen >= 1024)
      i = (modLen - 769) / 256;
    else
      i = (modLen - 1024) / 256;

    do {
      // Certainty 40 makes each value prime with probability above 1 - 2^-40.
      BigInteger p = new BigInteger(512 + 128 * i, 40, secureRandom);
      BigInteger q = new BigInteger(512 + 128 * i, 40, secureRandom);
      // check abs(p-q) >= (2^(modlen/2-100)
      if (p.subtract(q).abs().bitLength() < i * 128 + 412) {
        continue;
      } else {
        BigInteger temp;

        // p is kept as the larger prime, which the CRT coefficient u = q^-1 mod p and
        // RSAPrivateKey.crypt rely on.
        if (p.compareTo(q) < 0) {
          temp = p;
          p = q;
          q = temp;
        }

        BigInteger pmo = p.subtract(ONE);
        BigInteger qmo = q.subtract(ONE);
        BigInteger z = pmo.multiply(qmo);

        // With no exponent set, the smallest odd value from 3 up that is coprime with z is chosen
        // and kept in the field. A given exponent that shares a factor with z sends the loop back
        // for new primes.
        if (publicExp == null) {
          publicExp = ONE;
          do {
            publicExp = publicExp.add(TWO);
          } while (publicExp.gcd(z).compareTo(ONE) != 0);
        } else if (publicExp.gcd(z).compareTo(ONE) != 0) {
          continue;
        }

        BigInteger n = p.multiply(q);
        BigInteger d = publicExp.modInverse(z);
        BigInteger ep = d.mod(pmo);
        BigInteger eq = d.mod(qmo);
        BigInteger u = q.modInverse(p);
        pubKey = new RSAPublicKey(n, publicExp);
        privKey = new RSAPrivateKey(n, publicExp, d, p, q, ep, eq, u);
        generated = true;
      }

      if (generated)
        return new KeyPair(pubKey, privKey);
    } while (true);
  }

  /**
   * 키쌍 생성기를 초기화한다.
   * 
   * @param strength 키의 길이(비트)
   */
  public void initialize(int strength) {
    initialize(strength, null);
  }

  /**
   * 키쌍 생성기를 초기화한다.
   * 
   * @param strength 키의 길이(비트)
   * @param pubExp RSA 공개 지수
   * @param random 난수발생기
   */
  public void initialize(int strength, BigInteger pubExp, SecureRandom random) {
    initialized = true;
    try {
      // A missing random source is replaced by BaseSecureRandom.getDefault(); any exception from
      // that call is rethrown as RuntimeException carrying only its text.
      if (random == null) {
        random = BaseSecureRandom.getDefault();
      }
    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    }
    secureRandom = random;
    publicExp = (pubExp == null) ? F4 : pubExp;
    modLen = strength;
  }

  /**
   * 키쌍 생성을 초기화한다.
   * 
   * @param strength 키의 길이(비트)
   * @param random 난수발생기
   */
  public void initialize(int strength, SecureRandom random) {
    initialize(strength, null, random);
  }

  /**
   * 키쌍 생성을 초기화한다.(지원되지 않는다.)
   * 
   * @param params 매개변수
   * @param random 난수발생기
   * @throws RuntimeException
   */
  public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
    // 미지원
    throw new RuntimeException("RSAKeyPairGenerator에서는 지원되지 않는 메소드입니다.");
  }
}
