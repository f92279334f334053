/*
 * Represents a Diffie-Hellman public key as X.509 public key info, mirroring the private key class
 * with y in place of x. The constructors that take y and parameters run setParams. setParams
 * stores y as an ASN.1 INTEGER, attaches SEQUENCE { p, g [, l] } to a cloned dhKeyAgreement
 * algorithm ID and then calls createPublicKeyInfo. The byte, stream and ASN1 constructors rely on
 * the superclass, and decode parses the same layout.
 */
package kr.co.dratelix.lock.provider.dh;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.spec.DHParameterSpec;
import kr.co.dratelix.javax.crypto.spec.DHPublicKeySpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.lock.x509.X509PublicKeyInfo;
import kr.co.dratelix.security.InvalidKeyException;

/**
 * DHPublicKey 프로바이더. dh 공개키 클래스 파일.
 *
 */
public class DHPublicKey extends X509PublicKeyInfo implements kr.co.dratelix.javax.crypto.interfaces.DHPublicKey, Serializable {

    private static final long serialVersionUID = 9461404022732201L;

    /**
     * Transient, so of these three fields only y_ and dhParamSpec are serialized; encode and
     * getFingerprint both read this INTEGER form.
     */
    private transient ASN1Info asn1DHPubKey; // y
    private BigInteger y_;
    private DHParameterSpec dhParamSpec; // p , g, l

    //////////////////////////////////////////////////////////////////////////

    public DHPublicKey( byte[] publicKey ) throws InvalidKeyException {
        super( publicKey );
    }

    public DHPublicKey( InputStream is ) throws IOException, InvalidKeyException {
        super( is );
    }

    public DHPublicKey( BigInteger y , DHParameterSpec params ) {
        y_ = y;
        dhParamSpec = params;
        setParams();
    }

    public DHPublicKey( DHPublicKeySpec keySpec ) {
        y_ = keySpec.getY();
        // Only p and g are taken from the spec, so the resulting parameters are built without l.
        dhParamSpec = new DHParameterSpec( keySpec.getP() , keySpec.getG() );
        setParams();
    }

    public DHPublicKey( ASN1 obj ) throws InvalidKeyException {
        super( obj );
    }

    protected void decode( byte[] publicKey ) throws InvalidKeyException {
        try {
            asn1DHPubKey = new ASN1Info( publicKey );
            y_ = (BigInteger)asn1DHPubKey.toASN1().getValue();

            ASN1 dhParam = publicKeyAlgorithm.getParameter();
            BigInteger prime = (BigInteger)dhParam.getComponentAt( 0 ).getValue();
            BigInteger base = (BigInteger)dhParam.getComponentAt( 1 ).getValue();
            // A third component is read as l and narrowed to int; without it, the spec holds only
            // p and g.
            if ( dhParam.countComponents() > 2 ) {
                int privValueLen = ((BigInteger)dhParam.getComponentAt( 2 ).getValue()).intValue();
                dhParamSpec = new DHParameterSpec( prime , base , privValueLen );
                return ;
            }
            dhParamSpec = new DHParameterSpec( prime , base );
        } catch ( Exception e ) {
            // Bad casts, missing components and parse errors all end here as InvalidKeyException
            // carrying the cause's text.
            throw new InvalidKeyException( "DH 공개키가 없습니다: " + e.toString() );
        }
    }

    public byte[] encode() {
        // Returns the DER bytes of the single INTEGER y.
        return asn1DHPubKey.toByteArray();
    }

    //////////////////////////////////////////////////////////////////////////

    public String getAlgorithm() {
        return "DH";
    }

    public byte[] getFingerprint() {
        // Delegates to the INTEGER form of y held in asn1DHPubKey.
        return asn1DHPubKey.getFingerprint();
    }

    public DHParameterSpec getParams() {
        return dhParamSpec;
    }

    public BigInteger getY() {
        return y_;
    }

    public int hashCode() {
        return y_.hashCode() ^ dhParamSpec.hashCode();
    }

    //////////////////////////////////////////////////////////////////////////

    private void setParams() {
        SEQUENCE dhPubKeySeq = null;
        try {
            asn1DHPubKey = new ASN1Info( new INTEGER( y_ ) );
            dhPubKeySeq = new SEQUENCE();
            dhPubKeySeq.addComponent( new INTEGER( dhParamSpec.getP() ) );
            dhPubKeySeq.addComponent( new INTEGER( dhParamSpec.getG() ) );
            // l is added only when positive, which keeps the component count consistent with what
            // decode expects.
            if ( dhParamSpec.getL() > 0 )
                dhPubKeySeq.addComponent( new INTEGER( dhParamSpec.getL() ) );
        } catch ( ASN1Exception e ) {
            // ASN1Exception is checked, but the calling constructors declare none, so it is
            // wrapped in JlockErrorException.
            throw new JlockErrorException( e );
        }
        // The clone keeps setParameter from altering the shared dhKeyAgreement constant.
        publicKeyAlgorithm = (AlgorithmID)AlgorithmID.dhKeyAgreement.clone();
        publicKeyAlgorithm.setParameter( dhPubKeySeq );
        // Called only after asn1DHPubKey and publicKeyAlgorithm are set.
        createPublicKeyInfo();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "공개값 [Y]: " + y_.toString( 16 ) + "\n" );
        sb.append( "키 매개변수:\n" + dhParamSpec.toString() + "\n" );
        return sb.toString();
    }
}
