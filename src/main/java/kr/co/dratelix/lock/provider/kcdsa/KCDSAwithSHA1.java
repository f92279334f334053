/*
 * Implements the KCDSAwithSHA1 signature as a split pipeline. update calls only extend a SHA1
 * digest, and sign or verify hands that digest, as one block, to an inner KCDSASignature built for
 * SHA1. Key initialization and parameters are forwarded unchanged, so the inner signature must be
 * initialized before signing or verifying.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.InvalidParameterException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.Signature;
import kr.co.dratelix.security.SignatureException;

public final class KCDSAwithSHA1 extends Signature
{
    private static final String H_ALG = "SHA1";

    private Signature signature = new KCDSASignature(H_ALG);
    private MessageDigest md;


    public KCDSAwithSHA1() {
        super("KCDSAwithSHA1");

        try {
            // The SHA1 digest is taken from the JLOCK provider. If it cannot be found,
            // construction fails with an unchecked exception instead of leaving md unset.
            md = MessageDigest.getInstance(H_ALG, "JLOCK");
        } catch (Exception e) {
            throw new RuntimeException(H_ALG + " 알고리즘을 찾을 수 없습니다.");
        }
    }


    protected Object engineGetParameter(String param) throws InvalidParameterException {
        return signature.getParameter(param);
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        signature.initSign(privateKey);
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        signature.initVerify(publicKey);
    }

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        signature.setParameter(param, value);
    }

    protected byte[] engineSign() throws SignatureException {
        signature.update(md.digest());

        return signature.sign();
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        md.update(b, off, len);
    }

    protected void engineUpdate(byte b) throws SignatureException {
        md.update(b);
    }

    /**
     * The same digest-then-delegate step as signing. The inner signature compares sigBytes against
     * the hash of everything passed to update.
     */
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        signature.update(md.digest());
        return signature.verify(sigBytes);
    }
}
