/*
 * Holds a PKCS#5 salt and iteration count and converts them between PBEParameterSpec and DER. Each
 * init overload overwrites both fields. engineGetParameterSpec builds a new spec from them and
 * engineGetEncoded serializes them, so an init must come first.
 */
package kr.co.dratelix.lock.provider.pbe;

import java.io.IOException;
import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.spec.PBEParameterSpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.AlgorithmParametersSpi;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

/**
 * "PBE" 알고리즘 매개변수: PKCS#5 PBEParameter ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER }
 */
public class PBEParameters extends AlgorithmParametersSpi {

    private byte[] salt;
    private int iterationCount;

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        // null and any other spec type are rejected.
        if (!(paramSpec instanceof PBEParameterSpec))
            throw new InvalidParameterSpecException("PBEParameterSpec이 필요합니다.");
        salt = ((PBEParameterSpec) paramSpec).getSalt();
        iterationCount = ((PBEParameterSpec) paramSpec).getIterationCount();
    }

    protected void engineInit(byte[] params) throws IOException {
        try {
            ASN1 seq = DERCoder.decode(params);
            // The first element itself is cast to OctetString, while the second is read through
            // getValue. A wrong type for either element raises ClassCastException, which becomes
            // IOException.
            salt = ((OctetString) seq.getComponentAt(0)).toByteArray();
            // intValue keeps only the low 32 bits, so a count above Integer.MAX_VALUE wraps.
            iterationCount = ((BigInteger) seq.getComponentAt(1).getValue()).intValue();
        } catch (ASN1Exception e) {
            throw new IOException("PBE 매개변수가 아닙니다: " + e.getMessage());
        } catch (ClassCastException e) {
            throw new IOException("PBE 매개변수가 아닙니다: " + e.getMessage());
        }
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // Accepts PBEParameterSpec or any of its supertypes.
        if (!paramSpec.isAssignableFrom(PBEParameterSpec.class))
            throw new InvalidParameterSpecException("PBEParameterSpec만 지원합니다.");
        // A new spec is built on each call from the stored fields.
        return new PBEParameterSpec(salt, iterationCount);
    }

    protected byte[] engineGetEncoded() {
        SEQUENCE seq = new SEQUENCE();
        // Salt comes first and the count second, the order engineInit(byte[]) reads them back in.
        seq.addComponent(new OctetString(salt));
        seq.addComponent(new INTEGER(iterationCount));
        return DERCoder.encode(seq);
    }
}
