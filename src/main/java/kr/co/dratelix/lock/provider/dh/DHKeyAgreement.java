/*
 * Computes a Diffie-Hellman shared secret. engineInit stores the local private key with its p and
 * g. engineDoPhase checks a peer public key against those values and raises its y to the private
 * exponent mod p. engineGenerateSecret hands out the resulting bytes or a symmetric key cut from
 * their start. Calls must go in that order, since p, g and the private key, and then secret, stay
 * null until their step has run.
 */
package kr.co.dratelix.lock.provider.dh;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.KeyAgreementSpi;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.ShortBufferException;
import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;
import kr.co.dratelix.lock.provider.key.DESKeyGenerator;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/****************************************************************************
 * 
 * DHKeyAgreement
 * 
 ****************************************************************************
 */
public class DHKeyAgreement extends KeyAgreementSpi {
    /**
     * Only returned by getSecureRandom; nothing in this class draws from it.
     */
    private SecureRandom                          rand;

    private kr.co.dratelix.javax.crypto.interfaces.DHPrivateKey dhPrivKey;

    private BigInteger                            p;

    private BigInteger                            g;

    /**
     * Unsigned big-endian shared secret; null until a phase with lastPhase true has run.
     */
    private byte[]                                secret;

    public SecureRandom getSecureRandom() {
        return rand;
    }

    /**
     * The peer key must be this package's DHPublicKey with the same p and g as the private key,
     * and y must lie strictly between 1 and p - 1; with p = 23 only y from 2 to 21 passes.
     */
    public Key engineDoPhase(Key key, boolean lastPhase)
            throws InvalidKeyException, IllegalStateException {
        if (!(key instanceof DHPublicKey)) {
            throw new InvalidKeyException("DH 공개키가 필요합니다.");
        }
        DHPublicKey dhPubKey = (DHPublicKey) key;
        DHParameterSpec dps = dhPubKey.getParams();
        if (!p.equals(dps.getP()) || !g.equals(dps.getG())) {
            throw new InvalidKeyException("DH 매개변수가 다릅니다.");
        }
        BigInteger y = dhPubKey.getY();
        if (y == null || y.compareTo(BigInteger.ONE) <= 0
                || y.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
            throw new InvalidKeyException("DH 공개키 값이 유효 범위를 벗어났습니다.");
        }
        // Shared value k = y^x mod p; for p = 23, y = 19 and x = 6 this gives 19^6 mod 23 = 2.
        BigInteger k = y.modPow(dhPrivKey.getX(), p);
        // An intermediate phase returns k as a public key with the private key's parameters, ready
        // for a further phase; only the last phase stores the secret, and it returns null.
        if (lastPhase == false) {
            return new DHPublicKey(k, dhPrivKey.getParams());
        } else {
            // A positive k whose top bit is set gains one sign byte, so k = 200 gives {0x00,
            // 0xC8}, which is stored as {0xC8}.
            secret = k.toByteArray();
            // BigInteger 부호용 선행 0 바이트를 제거
            if (secret[0] == 0) {
                byte[] tmp = new byte[secret.length - 1];
                System.arraycopy(secret, 1, tmp, 0, secret.length - 1);
                secret = tmp;
            }
            return null;
        }
    }

    public byte[] engineGenerateSecret() throws IllegalStateException {
        return secret;
    }

    /**
     * Needs room from offset to the buffer's end: a 20-byte secret fits a 32-byte buffer only for
     * an offset of at most 12.
     */
    public int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException {
        if (sharedSecret.length - offset < secret.length) {
            throw new ShortBufferException("출력 버퍼가 시크릿을 갖기에 충분하지 않습니다.");
        }
        System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
        return secret.length;
    }

    /**
     * Names are matched exactly and case-sensitively, and each key is taken from the start of the
     * secret. The secret must be at least 8 bytes for DES, 24 for 3DES, 32 for GOST and 16 for
     * IDEA, SEED and CAST128.
     */
    public SecretKey engineGenerateSecret(String s)
            throws IllegalStateException, NoSuchAlgorithmException,
            InvalidKeyException {
        if (s.equals("DES")) {
            if (secret.length < 8) {
                throw new InvalidKeyException(
                        "생성된 시크릿이 DES 키로 사용하기에 부족합니다.");
            }
            // Parity is set on each 8-byte DES subkey before the secret is wrapped.
            DESKeyGenerator.setParity(secret, 0);

            return new RawSecretKey(secret, 0, 8, "RAW");
        } else if (s.equals("3DES")) {
            if (secret.length < 24) {
                throw new InvalidKeyException(
                        "생성된 시크릿이 TripleDES 키로 사용하기에 부족합니다.");
            }
            DESKeyGenerator.setParity(secret, 0);
            DESKeyGenerator.setParity(secret, 8);
            DESKeyGenerator.setParity(secret, 16);

            return new RawSecretKey(secret, 0, 24, "RAW");
        } else if (s.equals("IDEA")) {
            if (secret.length < 16) {
                throw new InvalidKeyException(
                        "생성된 시크릿이 IDEA 키로 사용하기에 부족합니다.");
            }
            return new RawSecretKey(secret, 0, 16, "RAW");
        } else if (s.equals("SEED")) {
            if (secret.length < 16) {
                throw new InvalidKeyException(
                        "생성된 시크릿이 SEED키로 사용하기에 부족합니다.");
            }
            return new RawSecretKey(secret, 0, 16, "RAW");
        } else if (s.equals("GOST")) {
            if (secret.length < 32) {
                throw new InvalidKeyException(
                        "생성된 시크릿이 GOST 키로 사용하기에 부족합니다.");
            }
            return new RawSecretKey(secret, 0, 32, "RAW");
        } else if (s.equals("CAST128")) {
            if (secret.length < 16) {
                throw new InvalidKeyException(
                        "생성된 시크릿이 CAST128 키로 사용하기에 부족합니다.");
            }
            return new RawSecretKey(secret, 0, 16, "RAW");
        } else {
            throw new NoSuchAlgorithmException(s + " 알고리즘은 지원되지 않습니다.");
        }
    }

    public void engineInit(Key key, SecureRandom random)
            throws InvalidKeyException {
        engineInit(key, null, random);
    }

    /**
     * params is not read; p and g come only from the private key's own parameters.
     */
    public void engineInit(Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidKeyException {
        rand = random;
        if (key instanceof kr.co.dratelix.javax.crypto.interfaces.DHPrivateKey) {
            dhPrivKey = (kr.co.dratelix.javax.crypto.interfaces.DHPrivateKey) key;
            p = dhPrivKey.getParams().getP();
            g = dhPrivKey.getParams().getG();
        } else {
            throw new InvalidKeyException("DH 비밀키만 허용됩니다.");
        }
    }
}
