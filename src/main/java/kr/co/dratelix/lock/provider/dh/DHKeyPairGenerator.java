/*
 * Generates Diffie-Hellman key pairs. One of the initialize methods stores the modulus p, base g,
 * modulus bit length and private-exponent bit length in fields, and generateKeyPair reads them.
 * initialize(int) picks built-in moduli with base 2 for 512, 1024 and 2048 bits and leaves p and g
 * null for any other size, while the spec variant copies p, g and L from a DHParameterSpec. When p
 * or g is null at generation time, DHParameterGenerator builds fresh parameters; a random exponent
 * x of exactly expLen bits then gives the private key, and g^x mod p gives the public key, both
 * sharing one parameter spec.
 */
package kr.co.dratelix.lock.provider.dh;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.spec.DHGenParameterSpec;
import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.KeyPair;
import kr.co.dratelix.security.KeyPairGenerator;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

/**
 * DiffieHellman 기법으로 암호화를 수행할 때 필요한 키 (공개키, 개인키)를 생성하는 클래스이다.
 * 512, 1024, 2048 비트의 모듈러스는 미리 준비되어 있으며, 그 외의 크기는 새로 생성한다.
 * 익스포넌트의 사이즈가 지정되지 않았을 경우 160 으로 결정된다.
 *
 */
public class DHKeyPairGenerator extends KeyPairGenerator
{
  /**
   * Null until a caller supplies a generator or generateKeyPair fetches the default one; once
   * fetched it stays stored for later calls.
   */
  private SecureRandom   secRandom;

  // 모듈러스값과 베이스값은 initialize() 에서 지정됨.
  private BigInteger p, g;
  /**
   * -1 marks a length not yet set; generateKeyPair replaces it with 1024 and 160 respectively and
   * keeps those values in the fields.
   */
  private int primeLen = -1, expLen = -1;

  /**
   * Read by initialize as an unsigned big-endian magnitude when primeSize is 512; P1024 and P2048
   * serve the same role for their sizes.
   */
  private static final byte[] P512    = {
    (byte)0xFF,(byte)0xC7,(byte)0x85,(byte)0x62,(byte)0x7F,(byte)0x9B,(byte)0x2E,(byte)0x66,
    (byte)0xDC,(byte)0x55,(byte)0xCF,(byte)0xCF,(byte)0x95,(byte)0x81,(byte)0x52,(byte)0x94,
    (byte)0xC8,(byte)0xCA,(byte)0x4C,(byte)0x25,(byte)0x79,(byte)0xA3,(byte)0x6B,(byte)0x91,
    (byte)0x22,(byte)0x40,(byte)0xA4,(byte)0x9A,(byte)0x8A,(byte)0xCF,(byte)0x99,(byte)0x50,
    (byte)0xE5,(byte)0xB9,(byte)0x65,(byte)0xE9,(byte)0x0C,(byte)0x3A,(byte)0x43,(byte)0x5C,
    (byte)0x80,(byte)0x4E,(byte)0x2D,(byte)0x3E,(byte)0x7C,(byte)0x68,(byte)0xFD,(byte)0xE1,
    (byte)0x18,(byte)0x9C,(byte)0x45,(byte)0x50,(byte)0xDB,(byte)0xD2,(byte)0x9F,(byte)0x86,
    (byte)0x85,(byte)0x56,(byte)0xA6,(byte)0x57,(byte)0x1D,(byte)0x7C,(byte)0x86,(byte)0xFD
  };

  private static final byte[] P1024   = {
    (byte)0xE8,(byte)0x08,(byte)0xE2,(byte)0x1B,(byte)0x9C,(byte)0x4D,(byte)0x6F,(byte)0xCA,
    (byte)0x63,(byte)0xE4,(byte)0xD9,(byte)0x77,(byte)0x0F,(byte)0x55,(byte)0xC6,(byte)0x14,
    (byte)0x50,(byte)0x6E,(byte)0x5D,(byte)0x67,(byte)0xE0,(byte)0x1B,(byte)0x61,(byte)0xB2,
    (byte)0x32,(byte)0x2B,(byte)0x23,(byte)0x81,(byte)0xBF,(byte)0xB1,(byte)0x3A,(byte)0xFB,
    (byte)0x68,(byte)0xBE,(byte)0xA4,(byte)0x14,(byte)0xE0,(byte)0xA5,(byte)0x23,(byte)0xAB,
    (byte)0x38,(byte)0x12,(byte)0xDE,(byte)0xB9,(byte)0x62,(byte)0xF2,(byte)0xCE,(byte)0xB8,
    (byte)0x5D,(byte)0x5B,(byte)0xBA,(byte)0x92,(byte)0x26,(byte)0xD5,(byte)0xF9,(byte)0x8F,
    (byte)0x22,(byte)0x48,(byte)0x0E,(byte)0x20,(byte)0x10,(byte)0xEC,(byte)0x59,(byte)0x4D,

    (byte)0x59,(byte)0x7D,(byte)0xC5,(byte)0xD0,(byte)0xDD,(byte)0xE7,(byte)0x8E,(byte)0xE0,
    (byte)0xAC,(byte)0x5E,(byte)0x05,(byte)0xD0,(byte)0xAB,(byte)0xE4,(byte)0x33,(byte)0xFA,
    (byte)0x66,(byte)0x9D,(byte)0x62,(byte)0xEB,(byte)0x9C,(byte)0x8E,(byte)0x6B,(byte)0x1D,
    (byte)0x50,(byte)0x7A,(byte)0xC9,(byte)0x1C,(byte)0x7E,(byte)0x07,(byte)0x81,(byte)0x77,
    (byte)0xF8,(byte)0x11,(byte)0xDD,(byte)0xF0,(byte)0x37,(byte)0x70,(byte)0x1B,(byte)0x0B,
    (byte)0x9E,(byte)0x1E,(byte)0xC1,(byte)0x4A,(byte)0x05,(byte)0xD0,(byte)0x93,(byte)0xE5,
    (byte)0x51,(byte)0x61,(byte)0x97,(byte)0xF0,(byte)0x33,(byte)0x47,(byte)0x7D,(byte)0x10,
    (byte)0x3B,(byte)0x9E,(byte)0x21,(byte)0x83,(byte)0xF8,(byte)0xE3,(byte)0x57,(byte)0xA3
  };

  private static final byte[] P2048   = {
    (byte)0xF9,(byte)0xDB,(byte)0xE0,(byte)0xE8,(byte)0xB2,(byte)0x28,(byte)0x84,(byte)0xE8,
    (byte)0xFF,(byte)0x3E,(byte)0x19,(byte)0xC4,(byte)0x72,(byte)0xFB,(byte)0x0C,(byte)0x74,
    (byte)0x50,(byte)0x24,(byte)0xDB,(byte)0x6C,(byte)0xDE,(byte)0x14,(byte)0xC8,(byte)0xEB,
    (byte)0x5B,(byte)0x79,(byte)0x31,(byte)0x37,(byte)0xA0,(byte)0xEE,(byte)0xFE,(byte)0x9A,
    (byte)0xB7,(byte)0xCD,(byte)0x0B,(byte)0xFB,(byte)0x36,(byte)0x1B,(byte)0x81,(byte)0x53,
    (byte)0x6F,(byte)0xAF,(byte)0x74,(byte)0x97,(byte)0x77,(byte)0xE3,(byte)0x98,(byte)0x79,
    (byte)0xA4,(byte)0xDF,(byte)0x0E,(byte)0xD1,(byte)0x47,(byte)0x41,(byte)0x6E,(byte)0x82,
    (byte)0x6F,(byte)0x7A,(byte)0xA2,(byte)0x76,(byte)0x6F,(byte)0x98,(byte)0x01,(byte)0xF9,

    (byte)0xF1,(byte)0x76,(byte)0xD0,(byte)0xF0,(byte)0xBB,(byte)0xF1,(byte)0xDA,(byte)0xAC,
    (byte)0xB3,(byte)0xE3,(byte)0x91,(byte)0x45,(byte)0x02,(byte)0x37,(byte)0x20,(byte)0x0B,
    (byte)0x2C,(byte)0x36,(byte)0x3F,(byte)0xF9,(byte)0xF0,(byte)0xCB,(byte)0xE4,(byte)0x86,
    (byte)0x3B,(byte)0x9C,(byte)0xF6,(byte)0xDA,(byte)0x0B,(byte)0x95,(byte)0x3D,(byte)0x27,
    (byte)0x17,(byte)0xA5,(byte)0x9B,(byte)0x3D,(byte)0x8D,(byte)0xE2,(byte)0x86,(byte)0xDB,
    (byte)0x2F,(byte)0xBD,(byte)0x2F,(byte)0x02,(byte)0x6D,(byte)0x4A,(byte)0x84,(byte)0xE0,
    (byte)0xF2,(byte)0x2A,(byte)0x70,(byte)0x05,(byte)0xD6,(byte)0x14,(byte)0xBF,(byte)0x0C,
    (byte)0x7F,(byte)0xF4,(byte)0xE5,(byte)0x28,(byte)0x15,(byte)0xBB,(byte)0x65,(byte)0x0A,

    (byte)0x86,(byte)0xA3,(byte)0xCB,(byte)0xA6,(byte)0xAD,(byte)0xAC,(byte)0x4E,(byte)0xE9,
    (byte)0x18,(byte)0x45,(byte)0x2C,(byte)0x3D,(byte)0x9B,(byte)0x2A,(byte)0xAA,(byte)0xA2,
    (byte)0xD4,(byte)0x9F,(byte)0x62,(byte)0x57,(byte)0xD0,(byte)0xC6,(byte)0x30,(byte)0x25,
    (byte)0x8A,(byte)0x56,(byte)0xD3,(byte)0x9F,(byte)0xF9,(byte)0x04,(byte)0x74,(byte)0x16,
    (byte)0x1F,(byte)0x83,(byte)0x2F,(byte)0x4F,(byte)0x81,(byte)0x13,(byte)0xAA,(byte)0xE4,
    (byte)0x05,(byte)0xDC,(byte)0x2B,(byte)0x13,(byte)0xCF,(byte)0xCB,(byte)0x9C,(byte)0xD4,
    (byte)0x51,(byte)0x88,(byte)0x5D,(byte)0x8C,(byte)0xF8,(byte)0x8F,(byte)0x4F,(byte)0x72,
    (byte)0xDC,(byte)0xCA,(byte)0xCC,(byte)0x9D,(byte)0x7E,(byte)0x7F,(byte)0x47,(byte)0x72,

    (byte)0x86,(byte)0x57,(byte)0x42,(byte)0x10,(byte)0x91,(byte)0xDE,(byte)0xF4,(byte)0x25,
    (byte)0x09,(byte)0x74,(byte)0xA6,(byte)0x81,(byte)0x7B,(byte)0x8C,(byte)0x4B,(byte)0xB4,
    (byte)0x4E,(byte)0xCC,(byte)0x4C,(byte)0x43,(byte)0x4D,(byte)0xBA,(byte)0x9B,(byte)0x71,
    (byte)0x93,(byte)0x9E,(byte)0xF7,(byte)0x5E,(byte)0x44,(byte)0x6F,(byte)0x8F,(byte)0xCF,
    (byte)0x78,(byte)0xB4,(byte)0x59,(byte)0x9F,(byte)0x04,(byte)0x90,(byte)0x65,(byte)0x07,
    (byte)0x0C,(byte)0x3A,(byte)0xD6,(byte)0x95,(byte)0x17,(byte)0xCB,(byte)0xA4,(byte)0x80,
    (byte)0xF3,(byte)0xD6,(byte)0x9D,(byte)0x0D,(byte)0xF2,(byte)0xFF,(byte)0xEB,(byte)0x13,
    (byte)0x39,(byte)0xBD,(byte)0x4D,(byte)0xF5,(byte)0x00,(byte)0xBF,(byte)0x7A,(byte)0x53
  };

  // 512, 1024, 2048 모두 베이스 g 값은 2.
  private static final byte[] G       = {(byte)0x02};

  public DHKeyPairGenerator()
  {
    // Passes "DH" as the algorithm name to KeyPairGenerator.
    super("DH");
  }

  public KeyPair generateKeyPair()
  {
    // The default generator is fetched only once; any failure surfaces as an unchecked
    // RuntimeException holding just the cause's toString text.
    if(secRandom == null)
    {
      try
      {
        secRandom    = BaseSecureRandom.getDefault();
      }
      catch(Exception exc)
      {
        throw new RuntimeException(exc.toString());
      }
    }
    // 지수의 사이즈 (expLen)가 지정되지 않았을 경우, 160으로 지정
    if(primeLen < 0) primeLen = 1024;
    // The <= test also catches an L of 0 from a DHParameterSpec. If no initialize method ran,
    // primeLen is 1024 here but p and g are still null, so new 1024-bit parameters are generated
    // instead of using P1024.
    if(expLen <= 0) expLen = 160;

    // 지정된 모듈러스와 베이스로 파라미터를 구성.
    DHParameterSpec dhParamSpec = new DHParameterSpec(p, g);

    // 모듈러스 또는 베이스가 지정되지 않았으면 새로 생성해서 dhParamSpec 을 갱신.
    if((p == null) || (g == null))
    {
      // The generated spec stays local and is never stored in p and g, so each call with an
      // unlisted size, or with no initialization, generates new parameters.
      try
      {
        // DHParameterGenerator.engineInit rejects an exponent size above the prime size; for
        // example initialize(128) leaves expLen at 160, so engineInit throws and the call ends in
        // a RuntimeException.
        DHGenParameterSpec dhGenParamSpec = new DHGenParameterSpec(primeLen, expLen);
        DHParameterGenerator dhParamGen = new DHParameterGenerator();
        dhParamGen.engineInit(dhGenParamSpec, secRandom);
        // In the shown DHParameterGenerator the base is always 2 and the size index is (primeLen -
        // 385) / 128, so 1024 bits gives 639 / 128 = 4 in integer division.
        AlgorithmParameters params = dhParamGen.engineGenerateParameters();
        // dhParamSpec.getClass() names DHParameterSpec as the spec type to extract from the
        // generated AlgorithmParameters.
        dhParamSpec = (DHParameterSpec)params.getParameterSpec(dhParamSpec.getClass());
      }
      catch(InvalidAlgorithmParameterException exc)
      {
        throw new RuntimeException(exc.toString());
      }
      catch(InvalidParameterSpecException exc)
      {
        throw new RuntimeException(exc.toString());
      }
    }

    BigInteger x, y;   // x:privKey, y:pubKey

    do
    {
      // new BigInteger(expLen, secRandom) is uniform over 0 to 2^expLen - 1, so the loop keeps
      // only values with the top bit set; for 160 that is 2^159 to 2^160 - 1, and about half the
      // draws pass, two tries on average.
      x = new BigInteger(expLen, secRandom);
    } while(x.bitLength() != expLen);    // x의 길이가 정확히 expLen 비트가 될 때까지 반복.

    DHPrivateKey dhPrivKey = new DHPrivateKey(x, dhParamSpec);

    // DiffieHellman Key 생성과정
    // (1) 베이스값(g), 모듈라값(p), 지수값(x)을 이용해서 공개키값을 y를 계산, 공개키 (g, p, y) 생성
    y = (dhParamSpec.getG()).modPow(x, dhParamSpec.getP());
    // The public key carries the same dhParamSpec as the private key, so both report identical p
    // and g.
    DHPublicKey  dhPubKey = new DHPublicKey(y, dhParamSpec);

    // KeyPair takes the public key first and the private key second.
    return (new KeyPair(dhPubKey, dhPrivKey));
  }

  public void initialize(int primeSize)
  {
    // Passing null means generateKeyPair will fetch the default random generator on its first
    // call.
    initialize(primeSize, null);
  }

  public void initialize(int primeSize, SecureRandom random)
  {
    // Assigned unconditionally, so null here replaces any generator set earlier.
    secRandom = random;
    primeLen = primeSize;
    switch(primeLen)
    {
    // 모듈러스 p, 밑수 g의 값을 미리 지정해둠.
      case 512:
        p = new BigInteger(1, P512);   g = new BigInteger(G); break;
      case 1024:
        p = new BigInteger(1, P1024);  g = new BigInteger(G); break;
      case 2048:
        p = new BigInteger(1, P2048);  g = new BigInteger(G); break;
      default:
        // Any other size, including zero or negative, clears p and g, and generation then builds
        // parameters of primeLen bits.
        p = null;  g = null;
    } // switch(primeLen)
    // This also drops any L taken from an earlier DHParameterSpec.
    expLen = -1;    // 결과적으로, generateKeyPair() 에서 기본값 160 이 사용됨.
  }

  /**
   * @param params 모듈러스, 베이스, 개인키 x의 비트길이를 담은 DHParameterSpec.
   * @param random 난수생성기. 널 (null) 이면 키 생성시 기본 난수생성기를 사용한다.
   * @exception InvalidAlgorithmParameterException
   * params 가 DHParameterSpec 이 아니거나 지수의 크기가 모듈러스의 크기보다 클 경우.
   */
  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidAlgorithmParameterException
  {
    // null is accepted, as in initialize(int).
    secRandom = random;

    if (!(params instanceof DHParameterSpec))
      throw new InvalidAlgorithmParameterException("매개변수는 DHParameterSpec이어야 합니다.");

    p = ((DHParameterSpec)params).getP();
    g = ((DHParameterSpec)params).getG();
    // primeLen comes from the actual bit length of p, so any modulus size is accepted here, not
    // only the three built-in ones; when the spec supplies both p and g, generateKeyPair uses them
    // without generating new ones.
    primeLen = p.bitLength();
    expLen = ((DHParameterSpec)params).getL();

    // Equal lengths pass; only a strictly longer exponent is rejected. The fields were already
    // overwritten above, so after this exception the generator keeps the rejected spec's p, g and
    // lengths.
    if(expLen > primeLen)
      throw new InvalidAlgorithmParameterException
        ("지수(exponent)의 크기는 모듈러스(modulus)의 크기보다 작아야 합니다.");
  }
}
