/*
 * Represents a Diffie-Hellman private key as PKCS#8 key info, holding the private value x, the
 * group parameters p, g and an optional l, and an ASN.1 INTEGER form of x. The constructors that
 * take x and parameters go through setParams, which builds the encoded form. The byte, stream and
 * ASN1 constructors leave setup to the superclass constructor. decode reads back the same SEQUENCE
 * { p, g [, l] } layout that setParams writes.
 */
package kr.co.dratelix.lock.provider.dh;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;
import kr.co.dratelix.javax.crypto.spec.DHPrivateKeySpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.pkcs.PKCS8PrivateKeyInfo;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;

/**
 * DHPrivateKey 프로바이더. dh 비밀키 클래스 파일.
 *
 *
 */
public class DHPrivateKey extends PKCS8PrivateKeyInfo
        implements kr.co.dratelix.javax.crypto.interfaces.DHPrivateKey, Serializable {

    private static final long serialVersionUID = 3684778590865353807L;

    /**
     * Transient, so of these three fields only x_ and dhParamSpec are serialized; encode reads
     * this INTEGER form.
     */
    private transient ASN1Info asn1DHPrivKey; // x
    private BigInteger x_;
    private DHParameterSpec dhParamSpec; // p , g, l

    //////////////////////////////////////////////////////////////////////////

    public DHPrivateKey( byte[] privateKey ) throws InvalidKeyException {
        super( privateKey );
    }

    public DHPrivateKey( InputStream is ) throws IOException, InvalidKeyException {
        super( is );
    }

    public DHPrivateKey( BigInteger x , DHParameterSpec params ) {
        x_ = x;
        dhParamSpec = params;
        setParams();
    }

    public DHPrivateKey( DHPrivateKeySpec keySpec ) {
        x_ = keySpec.getX();
        // Copies p, g and l from the spec; setParams writes l as a third component only when it is
        // above zero.
        dhParamSpec = new DHParameterSpec( keySpec.getP() , keySpec.getG() , keySpec.getL() );
        setParams();
    }

    public DHPrivateKey( ASN1 obj ) throws InvalidKeyException {
        super( obj );
    }

    protected void decode( byte[] privateKey ) throws InvalidKeyException {
        try {
            asn1DHPrivKey = new ASN1Info( privateKey );
            x_ = (BigInteger)asn1DHPrivKey.toASN1().getValue();

            ASN1 dhParam = privateKeyAlgorithm.getParameter();
            BigInteger prime = (BigInteger)dhParam.getComponentAt( 0 ).getValue();
            BigInteger base = (BigInteger)dhParam.getComponentAt( 1 ).getValue();
            // A third parameter component is read as l: SEQUENCE { p, g, 160 } yields a spec with
            // l = 160, while { p, g } yields one with no l.
            if ( dhParam.countComponents() > 2 ) {
                int privValueLen = ((BigInteger)dhParam.getComponentAt( 2 ).getValue()).intValue();
                dhParamSpec = new DHParameterSpec( prime , base , privValueLen );
                return ;
            }
            dhParamSpec = new DHParameterSpec( prime , base );
        } catch ( Exception e ) {
            throw new InvalidKeyException( "DH 비밀키가 없습니다: " + e.toString() );
        }
    }

    public byte[] encode() {
        // Returns the DER bytes of the INTEGER x, as set by setParams or decode.
        return asn1DHPrivKey.toByteArray();
    }

    //////////////////////////////////////////////////////////////////////////

    public String getAlgorithm() {
        return "DH";
    }

    public DHParameterSpec getParams() {
        return dhParamSpec;
    }

    public BigInteger getX() {
        return x_;
    }

    public int hashCode() {
        return x_.hashCode() ^ dhParamSpec.hashCode();
    }

    //////////////////////////////////////////////////////////////////////////

    private void setParams() {
        SEQUENCE dhPrivKeySeq = null;
        try {
            asn1DHPrivKey = new ASN1Info( new INTEGER( x_ ) );
            dhPrivKeySeq = new SEQUENCE();
            dhPrivKeySeq.addComponent( new INTEGER( dhParamSpec.getP() ) );
            dhPrivKeySeq.addComponent( new INTEGER( dhParamSpec.getG() ) );
            // l is written only when positive, which matches decode's rule that a third component
            // means l.
            if ( dhParamSpec.getL() > 0 )
                dhPrivKeySeq.addComponent( new INTEGER( dhParamSpec.getL() ) );
        } catch ( ASN1Exception e ) {
            // The constructors that call this declare no checked exceptions, so ASN1Exception is
            // rethrown wrapped in JlockErrorException.
            throw new JlockErrorException( e );
        }
        // Cloned, so setting the parameter does not change the shared dhKeyAgreement constant.
        privateKeyAlgorithm = (AlgorithmID)AlgorithmID.dhKeyAgreement.clone();
        privateKeyAlgorithm.setParameter( dhPrivKeySeq );
        // Called last, once asn1DHPrivKey and privateKeyAlgorithm are both set.
        createPrivateKeyInfo();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // x is printed in hexadecimal, so x = 255 appears as "ff".
        sb.append( "비밀값 [X]: " + x_.toString( 16 ) + "\n" );
        sb.append( "키 매개변수:\n" + dhParamSpec.toString() + "\n" );
        return sb.toString();
    }
}
