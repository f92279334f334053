package kr.co.dratelix.lock.provider.srp;

import java.math.BigInteger;

import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidParameterException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * SRP 제 2버전의 클라이언트(서버)단 <em>검증기(verifier)</em>를 생성한다.
 * 이것은 클라이언트(서버)쪽에서 서버(클라이언트)의 전달값과 자신의 캐쉬된 값을 사용하여
 * 얻어진 검증용 데이타를 상대방에게 전송하고, 이를 상대방이 검증함으로써, 세션키를 쌍방간에
 * 올바로 공유중임을 확인하기 위한 과정에 사용된다.
 * 서버(클라이언트)는 인증과정에서 검증기 값이 올바르지 않다고 판단되면 연결을 종료하여야
 * 한다.
 */
public class ClientAuth {

  private BigInteger g;
  private BigInteger n;
  private byte[] username;
  private byte[] salt;
  private BigInteger A;
  private BigInteger B;
  private byte[] K;

  /**
  * 클라이언트(서버)단 검증기를 생성하기 위한 생성자.
  * @param params param <code>SRPParameterSpec or ClientParameterSpec</code>
  * @param clientPubKey 클라이언트 공개키
  * @param serverPubKey 서버 공개키
  * @param secret 세션 비밀값
  * @exception InvalidParameterException <code>params</code>가 <code>ClientParameterSpec</code>이나
  *         <code>SRPParameterSpec</code>이 아닌 경우
  */
  public ClientAuth(AlgorithmParameterSpec params, ClientPublicKey clientPubKey,
    ServerPublicKey serverPubKey, byte[] secret) throws InvalidParameterException {

    // Only these two spec types are accepted. Both supply the same four values.
    if (params instanceof ClientParameterSpec) {
      g = ((ClientParameterSpec)params).getG();
      n = ((ClientParameterSpec)params).getN();
      username = ((ClientParameterSpec)params).getUsername();
      salt = ((ClientParameterSpec)params).getSalt();
    } else if (params instanceof SRPParameterSpec) {
      g = ((SRPParameterSpec)params).getG();
      n = ((SRPParameterSpec)params).getN();
      username = ((SRPParameterSpec)params).getUsername();
      salt = ((SRPParameterSpec)params).getSalt();
    } else {
      throw new InvalidParameterException("ClientParameterSpec 또는 SRPParameterSpec만 허용됩니다.");
    }

    A = clientPubKey.getA();
    B = serverPubKey.getB();
    // The secret array is kept by reference, so later changes to it change the verifier.
    K = secret;
  }

  /**
  * 클라이언트(서버)단 검증기를 생성한다.
  * @return 검증기
  */
  public byte[] generateVerifier() {
    MessageDigest md;

    try {
      md = MessageDigest.getInstance("SHA-1", "JLOCK");
    } catch (Exception e) {
      throw new JlockErrorException(e.toString());
    }

    // H(n) XOR H(g). Both are SHA-1 outputs of 20 bytes, so nxg is sized from hn.
    byte[] hn = md.digest(n.toByteArray());
    byte[] hg = md.digest(g.toByteArray());
    byte[] nxg = new byte[hn.length];

    BlockUtil.xor(hn, hg, nxg);

    byte[] hu = md.digest(username);

    // Result is SHA-1(H(n) xor H(g) | H(U) | s | A | B | K). BigInteger.toByteArray is two's
    // complement and may add a leading zero byte, so both sides must encode A and B the same way.
    md.reset();
    md.update(nxg);
    md.update(hu);
    md.update(salt);
    md.update(A.toByteArray());
    md.update(B.toByteArray());

    return md.digest(K);
  }

  /**
  * 상대방에게 전수된 검증기가 올바른 것인지를 검증한다.
  * @param verifier 상대방의 검증기
  * @return 검증 결과
  */
  public boolean verify(byte[] verifier) {
    // The verifier is recomputed on every call. It depends only on the values fixed in the
    // constructor.
    return BlockUtil.equals(generateVerifier(), verifier);
  }

}
