/*
 * Holds Diffie-Hellman parameters p, g and an optional l as a DHParameterSpec and converts them to
 * and from DER. Both engineInit overloads replace the stored spec. engineGetParameterSpec returns
 * that spec and engineGetEncoded serializes it, so an init must come first: spec starts out null.
 */
package kr.co.dratelix.lock.provider.dh;

import java.io.IOException;
import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.security.AlgorithmParametersSpi;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

/**
 * "DH" 알고리즘 매개변수: SEQUENCE { INTEGER p, INTEGER g [, INTEGER l] } (l은 0보다 클 때만)
 */
public class DHParameters extends AlgorithmParametersSpi {

    private DHParameterSpec spec;

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        // A null spec also fails this test and is rejected.
        if (!(paramSpec instanceof DHParameterSpec))
            throw new InvalidParameterSpecException("DHParameterSpec이 필요합니다.");
        // The given spec object itself is stored.
        spec = (DHParameterSpec) paramSpec;
    }

    protected void engineInit(byte[] params) throws IOException {
        try {
            ASN1 seq = DERCoder.decode(params);
            // Any first or second component whose value is not a BigInteger raises
            // ClassCastException, which is reported below as IOException.
            BigInteger p = (BigInteger) seq.getComponentAt(0).getValue();
            BigInteger g = (BigInteger) seq.getComponentAt(1).getValue();
            // Only a third component is read as l, through intValue; components after the third
            // are ignored.
            spec = seq.countComponents() > 2
                    ? new DHParameterSpec(p, g, ((BigInteger) seq.getComponentAt(2).getValue()).intValue())
                    : new DHParameterSpec(p, g);
        } catch (ASN1Exception e) {
            throw new IOException("DH 매개변수가 아닙니다: " + e.getMessage());
        } catch (ClassCastException e) {
            throw new IOException("DH 매개변수가 아닙니다: " + e.getMessage());
        }
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // Succeeds for DHParameterSpec or any of its supertypes, such as AlgorithmParameterSpec.
        if (!paramSpec.isAssignableFrom(DHParameterSpec.class))
            throw new InvalidParameterSpecException("DHParameterSpec만 지원합니다.");
        return spec;
    }

    protected byte[] engineGetEncoded() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(spec.getP()));
        seq.addComponent(new INTEGER(spec.getG()));
        // l is written only when positive, so a spec with l 0 encodes as two integers and decodes
        // through the two-argument constructor.
        if (spec.getL() > 0)
            seq.addComponent(new INTEGER(spec.getL()));
        return DERCoder.encode(seq);
    }
}
