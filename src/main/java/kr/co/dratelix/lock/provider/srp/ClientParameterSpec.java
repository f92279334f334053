package kr.co.dratelix.lock.provider.srp;

import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.security.InvalidParameterException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 클라이언트용 SRP 매개변수를 정의.
 * SRP 클라이언트 키페어 생성기를 초기화시킬 때 사용한다.
 * @see kr.co.dratelix.lock.provider.srp.ClientKeyPairGenerator
 */
public class ClientParameterSpec implements Serializable, AlgorithmParameterSpec {

  /**
   * <em>ClientParameterSpec</em>의 시리얼 버전 아이디.
   */
  private static final long serialVersionUID = 583279923264641383L;

  // 기본 값 G, N의 바이트 배열 정의.
  private static final byte[] G = {2};

  /**
   * 128 bytes. The first byte has its top bit set, so n is 1024 bits long.
   */
  private static final byte[] N1024 = {
    (byte)0xE8, (byte)0x08, (byte)0xE2, (byte)0x1B,
    (byte)0x9C, (byte)0x4D, (byte)0x6F, (byte)0xCA,
    (byte)0x63, (byte)0xE4, (byte)0xD9, (byte)0x77,
    (byte)0x0F, (byte)0x55, (byte)0xC6, (byte)0x14,
    (byte)0x50, (byte)0x6E, (byte)0x5D, (byte)0x67,
    (byte)0xE0, (byte)0x1B, (byte)0x61, (byte)0xB2,
    (byte)0x32, (byte)0x2B, (byte)0x23, (byte)0x81,
    (byte)0xBF, (byte)0xB1, (byte)0x3A, (byte)0xFB,
    (byte)0x68, (byte)0xBE, (byte)0xA4, (byte)0x14,
    (byte)0xE0, (byte)0xA5, (byte)0x23, (byte)0xAB,
    (byte)0x38, (byte)0x12, (byte)0xDE, (byte)0xB9,
    (byte)0x62, (byte)0xF2, (byte)0xCE, (byte)0xB8,
    (byte)0x5D, (byte)0x5B, (byte)0xBA, (byte)0x92,
    (byte)0x26, (byte)0xD5, (byte)0xF9, (byte)0x8F,
    (byte)0x22, (byte)0x48, (byte)0x0E, (byte)0x20,
    (byte)0x10, (byte)0xEC, (byte)0x59, (byte)0x4D,
    (byte)0x59, (byte)0x7D, (byte)0xC5, (byte)0xD0,
    (byte)0xDD, (byte)0xE7, (byte)0x8E, (byte)0xE0,
    (byte)0xAC, (byte)0x5E, (byte)0x05, (byte)0xD0,
    (byte)0xAB, (byte)0xE4, (byte)0x33, (byte)0xFA,
    (byte)0x66, (byte)0x9D, (byte)0x62, (byte)0xEB,
    (byte)0x9C, (byte)0x8E, (byte)0x6B, (byte)0x1D,
    (byte)0x50, (byte)0x7A, (byte)0xC9, (byte)0x1C,
    (byte)0x7E, (byte)0x07, (byte)0x81, (byte)0x77,
    (byte)0xF8, (byte)0x11, (byte)0xDD, (byte)0xF0,
    (byte)0x37, (byte)0x70, (byte)0x1B, (byte)0x0B,
    (byte)0x9E, (byte)0x1E, (byte)0xC1, (byte)0x4A,
    (byte)0x05, (byte)0xD0, (byte)0x93, (byte)0xE5,
    (byte)0x51, (byte)0x61, (byte)0x97, (byte)0xF0,
    (byte)0x33, (byte)0x47, (byte)0x7D, (byte)0x10,
    (byte)0x3B, (byte)0x9E, (byte)0x21, (byte)0x83,
    (byte)0xF8, (byte)0xE3, (byte)0x57, (byte)0xA3
  };

  /**
   * Sign 1 keeps the leading 0xE8 byte from being read as negative. No constructor changes g or n,
   * so every spec uses g = 2 and this modulus.
   */
  private BigInteger g = new BigInteger(1, G);
  private BigInteger n = new BigInteger(1, N1024);
  private String username; // 사용자명
  private String password; // 패스워드
  private byte[] salt; // 첨가문
  private SecureRandom srand; // 난수 발생기

  /**
  * 클라이언트용 SRP 매개변수.
  * @param username 계정의 사용자명.
  * @param password 계정의 패스워드.
  */
  public ClientParameterSpec(String username, String password) {
    // A null random source means the default generator and a random 8-byte salt.
    this(username, password, (SecureRandom)null);
  }

  /**
  * 클라이언트용 SRP 매개변수.
  * @param username 계정의 사용자명.
  * @param password 계정의 패스워드.
  * @param salt 계정의 첨가문.
  *        <em>salt</em>값은 최소 8 바이트 이상이 되어야 한다. 만일 8 바이트 미만인 경우
  *        <code>InvalidParameterException</code> 예외가 발생한다.
  */
  public ClientParameterSpec(String username, String password, byte[] salt) {
    this.username = username;
    this.password = password;
    srand = null;

    // A null salt throws NullPointerException here. The array is kept by reference, not copied.
    if (salt.length < 8)
      throw new InvalidParameterException("첨가문의 크기는 8 바이트 이상이 되어야 합니다.");

    this.salt = salt;
  }

  /**
  * 클라이언트용 SRP 매개변수.
  * 8 바이트 길이의 첨가문을 난수로 생성한다.
  * @param username 계정의 사용자명.
  * @param password 계정의 패스워드.
  * @param random 첨가문 생성에 사용될 난수 발생기. <code>null</code>이면 기본 난수 발생기를 사용한다.
  */
  public ClientParameterSpec(String username, String password, SecureRandom random) {
    this.username = username;
    this.password = password;
    srand = random;

    if (srand == null) {
      try {
        srand = BaseSecureRandom.getDefault();
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
    }

    // The generator, passed or default, is seeded with the current time before the salt is drawn.
    srand.setSeed(System.currentTimeMillis());

    // Always exactly 8 bytes, the minimum the byte[] constructor accepts.
    salt = new byte[8];
    srand.nextBytes(salt);
  }

  /**
  * g값 반환.
  * @return g값을 반환.
  */
  public BigInteger getG() {
    return g;
  }

  /**
  * n값 반환.
  * @return n값을 반환.
  */
  public BigInteger getN() {
    return n;
  }

  /**
  * 사용자의 패스워드 반환.
  * @return 사용자의 패스워드
  */
  public byte[] getPassword() {
    // String.getBytes uses the platform default charset. Client and server must agree on it or x
    // differs.
    return password.getBytes();
  }

  /**
  * 첨가문(salt) 반환.
  * @return 첨가문
  */
  public byte[] getSalt() {
    return salt;
  }

  /**
  * 사용자의 ID반환.
  * @return 사용자명
  */
  public byte[] getUsername() {
    // Same default-charset encoding as getPassword. The result is hashed into both x and the
    // verifier.
    return username.getBytes();
  }

  /**
   * 매개변수 구성 항목 정보를 문자열로 변환.
   * @return Human-Readable한 매개변수 구성 항목 정보
   */
  public String toString() {
    // The password is masked; the full salt is printed.
    StringBuffer sb = new StringBuffer();

    sb.append("사용자명(username) [U]: " + username + "\n");
    sb.append("패스워드(password) [P]: ********\n");
    sb.append("첨가문(salt) [s]: " + JlockUtil.toString(salt) + "\n");
    sb.append("기저 생성기(base generator) [g]: " + g.toString(16) + "\n");
    sb.append("소수 모듈러스(prime modulus) [N]: " + n.toString(16) + "\n");

    return sb.toString();
  }

}
