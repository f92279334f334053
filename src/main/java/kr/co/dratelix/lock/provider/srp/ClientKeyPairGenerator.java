package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * SRP 제 2버전의 클라이언트(서버) 개인키, 공개키 쌍을 생성한다.
 * 단, 이 생성기의 사용은 매우 제한적이다. 즉, 생성기를 초기화시킨 시점에서 매개변수로 주어진
 * <code>salt</code>나 초기화 이후에 적용되는 {@link #setSalt(byte[])} 메소드를 통하여 강제로 고정시킨
 * <code>salt</code>를 사용하도록 되어 있기 때문에 <em>특정 계정에 대하여만</em> 생성을 할 수
 * 있다. 만일 <code>salt</code>를 고정시키지 않으면 서버 또는 클라이언트에서 인증 실패가 발생할
 * 수 있다. 서버(클라이언트)는 자신의 전달값(B 또는 A)을 생성하고 이 값을 상대방에게 전달하게 되므로
 * <code>salt</code> 값을 쌍방간에 사전에 일치시켜 두어야 한다.
 */
public class ClientKeyPairGenerator extends KeyPairGenerator {

  // 난수 발생기
  private SecureRandom srand;

  // 사용자명
  private byte[] username;

  // 패스워드
  private byte[] password;

  // 첨가문
  private byte[] salt;

  // 기저 생성기
  private BigInteger g;

  // 소수 모듈러스
  private BigInteger n;

  // 클라이언트 비밀값. private key 생성시 반드시 필요
  private BigInteger sa = null;

  /**
  * 클라이언트용 SRP 개인키, 공개키 생성기.
  */
  public ClientKeyPairGenerator() {
    // "SRPClient" matches the algorithm name reported by ClientPrivateKey.
    super("SRPClient");
  }

  /**
  * <em>salt</em>가 고정된 SRP용 클라이언트 개인키, 공개키 쌍 생성기.
  * @return 생성된 개인키 공개키 쌍
  * @see #generatePublicKey()
  * @see #generatePrivateKey()
  */
  public KeyPair generateKeyPair() {
    // Call initialize first. Otherwise username, salt, g and n are null and hashing or n.bitLength
    // throws NullPointerException.
    MessageDigest md;

    try {
      md = MessageDigest.getInstance("SHA-1", "JLOCK");
    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    }

    // x = SHA(s | SHA(U | ":" | P))
    // u = 사용자명, 아이디
    // p = 패스워드
    // s = 첨가문(salt)
    md.update(username);
    md.update(":".getBytes());
    md.update(password);
    // up = SHA-1(U | ":" | P). The same salt must be used on both sides, or x and the verifier
    // differ.
    byte[] up = md.digest();

    md.reset();
    md.update(salt);
    md.update(up);
    byte[] xb = md.digest();
    // Sign 1 reads the 20-byte digest as unsigned, so 0 <= x < 2^160.
    BigInteger x = new BigInteger(1, xb);

    // Falls back to the default generator when initialize was given null.
    if (srand == null) {
      try {
        srand = BaseSecureRandom.getDefault();
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
    }

    // 클라이언트 비밀값 생성: n의 비트 길이 이내에서 n을 넘지 않는 난수
    int primeLen = n.bitLength();
    // This local shadows the sa field. Each call draws a fresh secret and leaves the field
    // untouched for generatePrivateKey and generatePublicKey.
    BigInteger sa;
    do {
      // new BigInteger(bits, rnd) gives a value from 0 to 2^bits - 1. With a 1024-bit n, draws
      // above n are retried.
      sa = new BigInteger(primeLen, srand);
    } while (sa.compareTo(n) > 0);

    // la (클라이언트 합의값) = g^sa (mod n)
    BigInteger la = g.modPow(sa, n);

    // 생성된 키를 생성.
    ClientPublicKey pubKey = new ClientPublicKey(la);
    ClientPrivateKey privKey = new ClientPrivateKey(x, sa);

    return new KeyPair(pubKey, privKey);
  }

  /**
  * <em>salt</em>가 고정된 SRP용 클라이언트 개인키 생성기.
  * @return 생성된 개인키
  * @see #generatePublicKey()
  * @see #generateKeyPair()
  */
  public ClientPrivateKey generatePrivateKey() {
    MessageDigest md;

    try {
      md = MessageDigest.getInstance("SHA-1", "JLOCK");
    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    }

    // x = SHA(s | SHA(U | ":" | P))
    // u = 사용자명, 아이디
    // p = 패스워드
    // s = 첨가문(salt)
    md.update(username);
    md.update(":".getBytes());
    md.update(password);
    byte[] up = md.digest();

    md.reset();
    md.update(salt);
    md.update(up);
    byte[] xb = md.digest();
    BigInteger x = new BigInteger(1, xb);

    if (srand == null) {
      try {
        srand = BaseSecureRandom.getDefault();
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
    }

    // 클라이언트 비밀값 생성: n의 비트 길이 이내에서 n을 넘지 않는 난수
    int primeLen = n.bitLength();
    // The secret is cached in the field, so generatePrivateKey and generatePublicKey share one
    // value whichever runs first.
    if (sa == null)	{// 클라이언트 비밀 값이 생성되지 않은 경우
      do {
        sa = new BigInteger(primeLen, srand);
      } while (sa.compareTo(n) > 0);
    }

    // 생성된 키를 생성.
    return new ClientPrivateKey(x, sa);
  }

  /**
  * <em>salt</em>가 고정된 SRP용 클라이언트 공개키 생성기.
  * @return 생성된 공개키
  * @see #generatePrivateKey()
  * @see #generateKeyPair()
  */
  public ClientPublicKey generatePublicKey() {

    if (srand == null) {
      try {
        srand = BaseSecureRandom.getDefault();
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
    }

    int primeLen = n.bitLength();
    if (sa == null)	{ // 클라이언트 비밀 값이 생성되지 않은 경우
      do {
        sa = new BigInteger(primeLen, srand);
      } while (sa.compareTo(n) > 0);
    }

    // la (클라이언트 합의값) = g^sa (mod n)
    BigInteger la = g.modPow(sa, n);

    // 생성된 키를 생성.
    return new ClientPublicKey(la);
  }

  /**
  * 지원하지 않는 메소드.
  * {@link ClientKeyPairGenerator#initialize(AlgorithmParameterSpec, SecureRandom)} 메소드로
  * 대체하여야 한다.
  * @param keysize 키 길이
  * @see #initialize(AlgorithmParameterSpec, SecureRandom)
  */
  public void initialize(int keysize) {
    throw new RuntimeException("지원되지 않는 메소드입니다.");
  }

  /**
  * 지원하지 않는 메소드.
  * {@link ClientKeyPairGenerator#initialize(AlgorithmParameterSpec, SecureRandom)} 메소드로
  * 대체하여야 한다.
  * @param keysize 키 길이
  * @param random 난수 발생기
  * @see #initialize(AlgorithmParameterSpec, SecureRandom)
  */
  public void initialize(int keysize, SecureRandom random) {
    throw new RuntimeException("지원되지 않는 메소드입니다.");
  }

  /**
  * 클라이언트용 SRP 개인키, 공개키를 생성하기 위한 생성기 초기화.
  * @param params 키 생성 시 사용될 매개변수
  * @param random 난수 생성기
  * @exception InvalidAlgorithmParameterException <code>params</code>가
  *         <code>ClientParameterSpec</code>이 아닌 경우
  * @see #generateKeyPair()
  * @see #generatePrivateKey()
  * @see #generatePublicKey()
  */
  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidAlgorithmParameterException {

    // The random source is stored before the spec type is checked.
    srand = random;

    if (!(params instanceof ClientParameterSpec))
      throw new InvalidAlgorithmParameterException("매개변수는 ClientParameterSpec이어야 합니다.");

    // getUsername and getPassword return new arrays each call. getSalt returns the spec's own
    // array.
    salt = ((ClientParameterSpec)params).getSalt();
    username = ((ClientParameterSpec)params).getUsername();
    password = ((ClientParameterSpec)params).getPassword();
    g = ((ClientParameterSpec)params).getG();
    n = ((ClientParameterSpec)params).getN();
  }

  /**
  * <em>salt</em> 매개변수 값 강제 지정.
  * 이 생성기는 <em>salt</em>가 고정되어 있다는 전제하에서만 사용되기 때문에 이 메소드가 호출되면
  * 기존 생성기 초기 시에 지정된 <em>salt</em> 값은 무시된다.
  * @param salt 강제로 지정되는 <em>salt</em> 값
  */
  public void setSalt(byte[] salt) {
    // Stored by reference without the 8-byte minimum that ClientParameterSpec enforces. It
    // replaces the salt from initialize for all later generate calls.
    this.salt = salt;
  }
}
