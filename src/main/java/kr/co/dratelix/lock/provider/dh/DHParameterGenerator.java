package kr.co.dratelix.lock.provider.dh;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.spec.DHGenParameterSpec;
import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.lock.util.StrongPrime;
import kr.co.dratelix.security.AlgorithmParameterGeneratorSpi;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

public class DHParameterGenerator extends AlgorithmParameterGeneratorSpi
{
  private SecureRandom secRandom;

  // 기본값들
  private int primeLen  = 512;
  private int expLen    = 512 - 8;

  private static final BigInteger     ONE = BigInteger.valueOf(1);
  private static final BigInteger     TWO = BigInteger.valueOf(2);

  protected AlgorithmParameters engineGenerateParameters()
  {
    int i;
    boolean endGeneration;
    BigInteger p, g;

    g = TWO;    // engineInit() 메소드에서는 베이스를 지정하지 않으므로 2를 사용.

    if(secRandom == null)
      secRandom = BaseSecureRandom.getDefault();

    // 모듈러스 길이로부터 StrongPrime 에 넘길 크기 인자를 계산.
    i = (primeLen - 385) / 128;

    do
    {
      p = StrongPrime.generatePrime(i, secRandom);
      // g^2 != 1 (mod p) 이고 g^((p-1)/2) != 1 (mod p) 인 p 를 찾을 때까지 반복.
      endGeneration = true;
      BigInteger ep = p.shiftRight(1);
      if(!( (g.modPow(TWO, p).compareTo(ONE) != 0) && (g.modPow(ep, p).compareTo(ONE) != 0) ))
      {
        endGeneration = false;
      }
    } while( ! (endGeneration == true) );

    // 찾아낸 소수, 지수의 비트길이와 베이스를 이용해 새로운 파라메터를 구축.
    DHParameterSpec dhParamSpec;
    if(expLen < 0)
    {
      dhParamSpec = new DHParameterSpec(p, g);
    }
    else
    {
      dhParamSpec = new DHParameterSpec(p, g, expLen);
    }

    // DHParameterSpec(DiffieHellman AlgorithmParameters) 구축.
    AlgorithmParameters params;
    try
    {
      params = AlgorithmParameters.getInstance("DH", "JLOCK");
      params.init(dhParamSpec);
    }
    catch(InvalidParameterSpecException exc)
    {
      throw new RuntimeException(exc.toString());
    }
    catch(NoSuchAlgorithmException exc)
    {
      throw new RuntimeException(exc.toString());
    }
    catch(NoSuchProviderException exc)
    {
      throw new RuntimeException(exc.toString());
    }
    return params;
  }

  /*
   * @param mLength 생성할 모듈러스에 대한 비트길이.
   * @param random 난수생성 (null이면 기본난수발생되는 random생성)
   */
  protected void engineInit(int mLength, SecureRandom random)
  {
    secRandom = random;
    primeLen  = mLength;
    expLen    = 0;
  } 

  /**
   * DHGenParameterSpec 에 지정된 모듈러스와 지수의 비트길이로 생성기를 초기화한다.
   * @param params 소수 p 의 비트길이와 지수의 비트길이를 담은 DHGenParameterSpec.
   * @param random 난수생성기 (null이면 기본 난수생성기 사용)
   * @exception InvalidAlgorithmParameterException
   * params 가 DHGenParameterSpec 이 아니거나 지수의 크기가 모듈러스의 크기보다 클 경우.
   */
  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidAlgorithmParameterException
  {
    secRandom = random;
    if (!(params instanceof DHGenParameterSpec))
      throw new InvalidAlgorithmParameterException("매개변수는 DHGenParameterSpec이어야 합니다.");

    primeLen  = ((DHGenParameterSpec)params).getPrimeSize();
    expLen    = ((DHGenParameterSpec)params).getExponentSize();
    if(expLen > primeLen)
      throw new InvalidAlgorithmParameterException
        ("지수(exponent)의 크기는 모듈러스(modulus)의 크기보다 작아야 합니다.");
  }

}
