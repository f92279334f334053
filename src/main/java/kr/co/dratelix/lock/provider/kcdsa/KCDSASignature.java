/*
 * Implements KCDSA signing and verification as a Signature engine over exactly 20 input bytes,
 * which the caller supplies through update. An init method loads x or y plus p, q and g, and
 * clears the byte count. Sign picks k, sets r to the digest of g^k mod p, sets s to x(k - e) mod q
 * with e = (r xor h) mod q, and returns DER SEQUENCE{r, s}. Verify parses that SEQUENCE,
 * range-checks r and s, rebuilds w = g^e y^s mod p, and compares the digest of w with r. The input
 * buffer and its count are shared by sign and verify, and each of them resets the count.
 */
package kr.co.dratelix.lock.provider.kcdsa;

import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.InvalidParameterException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.Signature;
import kr.co.dratelix.security.SignatureException;

public final class KCDSASignature extends Signature {
    private static final BigInteger ZERO = BigInteger.valueOf(0);
    private static final BigInteger ONE = BigInteger.valueOf(1);
    private static final BigInteger TWO = BigInteger.valueOf(2);
    /**
     * Filled lazily with the default source on the first signature.
     */
    private SecureRandom secureRandom;
    /**
     * Holds the KSEED bytes. When they are non-null, they fix k instead of a random draw.
     */
    private byte params[];
    /**
     * Input buffer, not the output signature: it holds the 20 bytes that are used as h.
     */
    private byte sig[];
    /**
     * Number of bytes buffered in sig; sign and verify both require exactly 20.
     */
    private int sig_size;
    private BigInteger y;
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private BigInteger x;
    private MessageDigest md;

    /**
     * The digest named here hashes w into r. It is looked up in the JLOCK provider, and any lookup
     * failure is rethrown as a RuntimeException.
     */
    public KCDSASignature(String hashAlgorithm) {
        super("KCDSASignature");
        sig = new byte[20];
        try {
            md = MessageDigest.getInstance(hashAlgorithm, "JLOCK");
        } catch (Exception e) {
            throw new RuntimeException(hashAlgorithm + " 알고리즘을 찾을 수 없습니다.");
        }
    }

    protected Object engineGetParameter(String param) throws InvalidParameterException {
        if (param.equals("KSEED"))
            return params;
        else
            throw new InvalidParameterException("매개변수가 유효하지 않습니다. " + "KSEED를 사용하세요.");
    }

    /**
     * Clears the byte count, so any bytes buffered before init are discarded.
     */
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof KCDSAPrivateKey))
            throw new InvalidKeyException("키는 kdb.sti.jlock.provider.kcdsa.KCDSAPrivateKey의 인스턴스가 되어야 합니다.");
        KCDSAPrivateKey kcdsaPrivateKey = (KCDSAPrivateKey) privateKey;
        x = kcdsaPrivateKey.getX();
        setPQG(kcdsaPrivateKey.getParams());
        sig_size = 0;
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (!(publicKey instanceof KCDSAPublicKey))
            throw new InvalidKeyException("키는 kdb.sti.jlock.provider.kcdsa.KCDSAPublicKey의 인스턴스가 되어야 합니다.");
        KCDSAPublicKey kcdsaPublicKey = (KCDSAPublicKey) publicKey;
        y = kcdsaPublicKey.getY();
        setPQG(kcdsaPublicKey.getParams());
        sig_size = 0;
    }

    /**
     * A BigInteger is stored as its two's-complement bytes. generateRandomK reads them as
     * unsigned, so a leading zero byte from toByteArray leaves the value unchanged. Passing null
     * restores random k.
     */
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        byte[] seed;
        if (param.equals("KSEED")) {
            if (value == null)
                params = null;
            else if (value instanceof byte[])
                params = (byte[]) value;
            else if
            (value instanceof BigInteger) {
                seed = ((BigInteger) value).toByteArray();
                params = seed;
            } else
                throw new InvalidParameterException("KSEED는 바이트 배열 또는 BigInteger가 되어야 합니다.");
        } else
            throw new InvalidParameterException("매개변수가 유효하지 않습니다. KSEED를 사용하세요.");
    }

    /**
     * Resets the count before signing, so the next message starts from an empty buffer even if the
     * computation throws.
     */
    protected byte[] engineSign() throws SignatureException {
        byte[] sigBytes;
        if (sig_size != 20) {
            throw new SignatureException("데이터는 반드시 20 바이트 길이가 되어야 합니다.");
        } else {
            sig_size = 0;
            BigInteger rs[] = KCDSASignRS();
            sigBytes = getSigBytes(rs);
            return sigBytes;
        }
    }

    /**
     * Appends bytes at sig_size. Writing past the 20th byte throws SignatureException, and the
     * bytes of this call written before that point stay stored.
     */
    protected void engineUpdate(byte data[], int off, int len) throws SignatureException {
        try {
            for (int k = off; k < off + len; k++)
                sig[sig_size++] = data[k];

        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SignatureException("데이터는 반드시 20 바이트 길이가 되어야 합니다.");
        }
    }

    protected void engineUpdate(byte b) throws SignatureException {
        try {
            sig[sig_size++] = b;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SignatureException("데이터는 반드시 20 바이트 길이가 되어야 합니다.");
        }
    }

    protected boolean engineVerify(byte sigBytes[]) throws SignatureException {
        boolean verified;
        if (sig_size != 20) {
            throw new SignatureException("데이터는 반드시 20 바이트 길이가 되어야 합니다.");
        } else {
            sig_size = 0;
            BigInteger rs[] = getRS(sigBytes);
            verified = KCDSAVerifyRS(rs);
            return verified;
        }
    }

    // A KSEED value, when set, replaces the random source for k; k ends up in [1, q-1]
    private BigInteger generateRandomK() {
        BigInteger raw;
        if (params == null) {
            // Draws 8 bits more than q has, which keeps the bias of the reduction mod q-1 small.
            int bits = q.bitLength() + 8;
            raw = new BigInteger(bits, secureRandom);
        } else {
            BigInteger seed = new BigInteger(1, params);
            raw = seed.subtract(ONE);
        }
        // Worked example: q = 11 with KSEED 5 gives raw 4, then 4 mod 10 = 4 and k = 5. So a seed
        // from 1 to q-1 is used as k unchanged.
        BigInteger reduced = raw.mod(q.subtract(ONE));
        BigInteger k = reduced.add(ONE);
        return k;
    }

    private BigInteger getR(BigInteger k) {
        BigInteger w = g.modPow(k, p);
        // Hashes the two's-complement bytes of w and reads the digest as unsigned. getSig(w)
        // hashes the same way, so signer and verifier agree even when w carries a leading zero
        // byte.
        BigInteger r = new BigInteger(1, md.digest(w.toByteArray()));
        return r;
    }

    private BigInteger[] getRS(byte sigBytes[]) throws SignatureException {
        BigInteger r = ZERO;
        BigInteger s = ZERO;
        try {
            ASN1Info asn1info = new ASN1Info(sigBytes);
            // Accepts only a SEQUENCE of exactly two components. Any parse error or cast error
            // falls through to the bare SignatureException below.
            if (asn1info.toASN1().instanceOf(ASN1Type.Sequence) && asn1info.countComponents() == 2) {
                ASN1 rComponent = asn1info.getComponentAt(0);
                ASN1 sComponent = asn1info.getComponentAt(1);
                r = (BigInteger) rComponent.getValue();
                s = (BigInteger) sComponent.getValue();
                BigInteger rs[] = {

                        r, s
                };
                return rs;
            }
        } catch (Exception e) {
        }
        throw new SignatureException();
    }

    private BigInteger getS(BigInteger k, BigInteger r) {
        BigInteger h = new BigInteger(1, sig);
        BigInteger rXorH = r.xor(h);
        BigInteger e = rXorH.mod(q);
        BigInteger kMinusE = k.subtract(e);
        BigInteger product = x.multiply(kMinusE);
        // mod never returns a negative value, so s stays in [0, q-1] even when k < e. Example with
        // q = 11, x = 2, k = 3 and e = 7: 2 × (−4) = −8, and −8 mod 11 = 3.
        BigInteger s = product.mod(q);
        return s;
    }

    /**
     * Writes SEQUENCE{INTEGER r, INTEGER s}, the layout that getRS reads back.
     */
    private byte[] getSB(BigInteger r, BigInteger s) throws SignatureException {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addComponent(new INTEGER(r));
        sequence.addComponent(new INTEGER(s));
        try {
            ASN1Info asn1info = new ASN1Info(sequence);
            byte encoded[] = asn1info.toByteArray();
            return encoded;
        } catch (ASN1Exception e) {
            throw new SignatureException();
        }
    }

    private BigInteger getSig(BigInteger w) {
        BigInteger hash = new BigInteger(1, md.digest(w.toByteArray()));
        return hash;
    }

    /**
     * Computes w = g^e · y^s mod p, the verifier's counterpart of g^k mod p in getR.
     */
    private BigInteger getSig(BigInteger e, BigInteger s) {
        BigInteger gPow = g.modPow(e, p);
        BigInteger yPow = y.modPow(s, p);
        BigInteger product = gPow.multiply(yPow);
        BigInteger w = product.mod(p);
        return w;
    }

    private byte[] getSigBytes(BigInteger rs[]) throws SignatureException {
        BigInteger r = rs[0];
        BigInteger s = rs[1];
        byte encoded[] = getSB(r, s);
        return encoded;
    }

    private BigInteger[] KCDSASignRS() {
        // The first sign call fills secureRandom with the default from BaseSecureRandom. A failure
        // there becomes a RuntimeException.
        if (secureRandom == null)
            try {
                secureRandom = BaseSecureRandom.getDefault();
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        BigInteger k = generateRandomK();
        BigInteger r = getR(k);
        BigInteger s = getS(k, r);
        BigInteger rs[] = {

                r, s
        };
        return rs;
    }

    private boolean KCDSAVerifyRS(BigInteger rs[]) {
        boolean verified;
        BigInteger r = rs[0];
        BigInteger s = rs[1];
        verified = KCDSAVerifyRS(r, s);
        return verified;
    }

    private boolean KCDSAVerifyRS(BigInteger r, BigInteger s) {
        boolean verified;
        // Rejects any r or s that is zero or negative.
        if (r.signum() != 1 || s.signum() != 1) {
            verified = false;
        } else if (r.compareTo(TWO.pow(q.bitLength())) >= 0 || s.compareTo(q) >= 0) {
            verified = false;
        } else {
            BigInteger h = new BigInteger(1, sig);
            // XOR is symmetric, so this yields the same e that getS computed from r xor h.
            BigInteger hXorR = h.xor(r);
            BigInteger e = hXorR.mod(q);
            BigInteger w = getSig(e, s);
            BigInteger expectedR = getSig(w);
            verified = r.equals(expectedR);
        }
        return verified;
    }

    /**
     * Both init methods call this, so p, q and g always come from the key of the latest init.
     */
    private void setPQG(KCDSAParameters kcdsaParameters) {
        p = kcdsaParameters.getP();
        q = kcdsaParameters.getQ();
        g = kcdsaParameters.getG();
    }
}
