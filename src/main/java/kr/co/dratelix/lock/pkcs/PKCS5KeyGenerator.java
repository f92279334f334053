package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.javax.crypto.KeyGeneratorSpi;
import kr.co.dratelix.javax.crypto.Mac;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.lock.provider.key.PBEKey;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.lock.provider.pbe.PBEKeyParameterSpec;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * PBKDF2를 실행하여 키를 생성하고 관리하는 방법을 정의한 추상 클래스를 확장해, 사용자의 암호로부터 키를
 * 생성하는 방법만을 정의한 클래스이다.
 * 
 */
public class PKCS5KeyGenerator extends KeyGeneratorSpi {
    /**
     * 비밀 키 생성 방법을 정의한다.
     * 
     * @return 비밀 키
     */
    public SecretKey engineGenerateKey() {
        // Only engineInit with a PBEKeyParameterSpec sets these fields. The other init overloads
        // always throw.
        if (password == null || salt == null) {
            throw new JlockErrorException("PBKDF2가 아직 초기화되지 않았습니다.");
        }

        byte[] keyBytes = deriveKey();
        return new RawSecretKey(keyBytes, "RAW");
    }

    /**
     * 키 크기와 무작위 원본에 의한 초기화는 지원하지 않는다.
     * 
     * @param keysize
     *            키 크기
     * @param random
     *            키 생성시 사용해야 할 무작위 원본
     * 
     * @exception JlockErrorException
     *                사용되지 않는 메소드이므로 항상 던져진다.
     */
    public void engineInit(int keysize, SecureRandom random) {
        throw new JlockErrorException("사용되지 않는 메소드입니다.");
    }

    /**
     * 무작위 원본에 의한 초기화는 지원하지 않는다.
     * 
     * @param random
     *            키 생성시 사용해야 할 무작위 원본
     * 
     * @exception JlockErrorException
     *                사용되지 않는 메소드이므로 항상 던져진다.
     */
    public void engineInit(SecureRandom random) {
        throw new JlockErrorException("사용되지 않는 메소드입니다.");
    }

    /**
     * 지정된 키 파라미터에 의해 키 생성기를 초기화한다.
     * 
     * @param params
     *            {@link kr.co.dratelix.lock.provider.pbe.PBEKeyParameterSpec PBEKeyParameterSpec}
     *            의 인스턴스일 경우에만 가능하다.
     * @param random
     *            키 생성시 사용해야 할 무작위 원본 (사용되지 않음)
     * 
     * @exception InvalidAlgorithmParameterException
     *                <code>params</code>가 <code>PBEKeyParameterSpec</code>
     *                의 인스턴스가 아니거나, 패스워드, 첨가문, 반복회수, 키 길이가
     *                적절하지 않은 경우 던져진다.
     */
    public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (!(params instanceof PBEKeyParameterSpec)) {
            throw new InvalidAlgorithmParameterException(
                    "AlgorithmParameterSpec은 kdb.sti.jlock.provider.pbe.PBEKeyParameterSpec의 인스턴스만 가능합니다.");
        }
        password = ((PBEKeyParameterSpec) params).getPassword();
        if (password == null) {
            throw new InvalidAlgorithmParameterException(
                    "PBEKeyParameterSpec에 패스워드가 없습니다. ");
        }
        salt = ((PBEKeyParameterSpec) params).getSalt();
        if (salt == null) {
            throw new InvalidAlgorithmParameterException(
                    "PBEKeyParameterSpec에 첨가문이 없습니다. ");
        }
        int iterCount = ((PBEKeyParameterSpec) params).getIterationCount();
        if (iterCount < 1) {
            throw new InvalidAlgorithmParameterException(
                    "PBEKeyParameterSpec이 적절한 반복회수를 갖고 있지 않습니다. ");
        }
        iterationCount = iterCount;
        int keyLen = ((PBEKeyParameterSpec) params).getKeyLength();
        if (keyLen < 1) {
            throw new InvalidAlgorithmParameterException(
                    "PBEKeyParameterSpec이 적절한 유도 키 길이를 갖고 있지 않습니다. ");
        }
        keyLength = keyLen;
    }

    /**
     * This is the ceiling of keyLen / hashLen. For example, a 32-byte key with a 20-byte hash
     * leaves remainder 12, so (32 - 12) / 20 + 1 = 2 blocks.
     */
    private int getBlockCount(int keyLen, int hashLen) {
        int i = keyLen % hashLen;
        if (i == 0) {
            return keyLen / hashLen;
        }
        return ((keyLen - i) / hashLen) + 1;
    }

    /**
     * This is a big-endian 4-byte encoding. For example, 1 becomes 00 00 00 01.
     */
    private byte[] intToByteArray(int i) {
        byte[] bytes = new byte[4];

        for (int j = 3; j >= 0; --j) {
            bytes[j] = ((byte) (i & 0xFF));
            i >>>= 8;
        }
        return bytes;
    }

    private byte[] deriveKey() {
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA", "JLOCK");
        } catch (NoSuchAlgorithmException e) {
            throw new JlockErrorException("J/LOCK 제공자의 HMac 구현을 가져올 수 없습니다.");
        } catch (NoSuchProviderException e) {
            throw new JlockErrorException("J/LOCK 제공자를 가져올 수 없습니다.");
        }
        PBEKey pbeKey = new PBEKey(new String(password));
        try {
            // The password bytes become the HMAC key through a String decoded with the platform
            // default charset.
            mac.init(pbeKey);
        } catch (InvalidKeyException e) {
            throw new JlockErrorException("HmacSHA 초기화가 실패했습니다.");
        }

        // Whole blocks are generated and then truncated. For example, 2 blocks fill 40 bytes, and
        // the first 32 are kept.
        int l = getBlockCount(keyLength, hashLength);
        byte[] keyBlock = new byte[l * hashLength];

        // The block index starts at 1 and is appended to the salt as a 4-byte big-endian counter.
        for (int k = 1; k <= l; k++) {
            byte[] s = new byte[salt.length + 4];
            byte[] bi = intToByteArray(k);
            System.arraycopy(salt, 0, s, 0, salt.length);
            System.arraycopy(bi, 0, s, salt.length, 4);

            // The first MAC output is already counted, so the inner loop runs iterationCount - 1
            // more times. With a count of 1, this value alone is used.
            byte[] u = mac.doFinal(s);
            byte[] ux = new byte[hashLength];
            // This assumes the MAC output is at least hashLength bytes long.
            System.arraycopy(u, 0, ux, 0, hashLength);

            for (int i = 1; i < iterationCount; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < hashLength; j++) {
                    ux[j] ^= u[j];
                }
            }
            System.arraycopy(ux, 0, keyBlock, (k - 1) * hashLength, hashLength);
        }

        byte[] derivedKey = new byte[keyLength];
        System.arraycopy(keyBlock, 0, derivedKey, 0, keyLength);

        return derivedKey;
    }

    /**
     * This must match the MAC output length, because copying and XOR rely on it. The keyLength and
     * iterationCount defaults below are overwritten by a successful init.
     */
    private int hashLength = 20;

    private int keyLength = 32;

    private int iterationCount = 1000;

    private byte[] salt;

    private byte[] password;
}
