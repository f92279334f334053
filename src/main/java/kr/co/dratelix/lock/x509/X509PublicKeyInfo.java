/*
 * Base for public keys kept as an X.509 SubjectPublicKeyInfo, a SEQUENCE of an AlgorithmID and a
 * BIT STRING holding the key's own encoding. The constructors, decode(ASN1) and deserialization
 * all parse that structure into asn1PubKeyInfo. decodePubKeyInfo then records the algorithm and
 * hands the bit string's bytes to the subclass decode. To build one, a subclass sets
 * publicKeyAlgorithm and calls createPublicKeyInfo, which wraps its encode() output. getEncoded,
 * equals, hashCode, toASN1, writeTo and serialization all work from the stored structure. The
 * static getPublicKey methods choose a KeyFactory by algorithm to build a key from such bytes.
 */
package kr.co.dratelix.lock.x509;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.BitString;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.KeyFactory;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.X509EncodedKeySpec;

public abstract class X509PublicKeyInfo implements ASN1Structure, Serializable, PublicKey
{
    /**
     * Set by the parsing constructors, decode, readObject or createPublicKeyInfo; most methods
     * dereference it, so it must be set before they are used.
     */
    private ASN1Info asn1PubKeyInfo;
    protected AlgorithmID publicKeyAlgorithm;
    
    /**
     * Subclasses using this must set publicKeyAlgorithm and then call createPublicKeyInfo before
     * getEncoded, toASN1 or writeTo are used.
     */
    protected X509PublicKeyInfo() {
        super();
    }
    
    public X509PublicKeyInfo(final byte[] der) throws InvalidKeyException {
        try {
            this.asn1PubKeyInfo = new ASN1Info(der);
            this.decodePubKeyInfo();
        }
        catch (ASN1Exception e) {
            throw new InvalidKeyException("공개키 정보가 없습니다: " + e.toString());
        }
    }
    
    public X509PublicKeyInfo(final InputStream is) throws InvalidKeyException, IOException {
        try {
            this.asn1PubKeyInfo = new ASN1Info(is);
            this.decodePubKeyInfo();
        }
        catch (ASN1Exception e) {
            throw new InvalidKeyException("공개키 정보가 없습니다: " + e.toString());
        }
    }
    
    public X509PublicKeyInfo(final ASN1 asn1) throws InvalidKeyException {
        try {
            this.asn1PubKeyInfo = new ASN1Info(asn1);
            this.decodePubKeyInfo();
        }
        catch (ASN1Exception e) {
            throw new InvalidKeyException("공개키 정보가 없습니다: " + e.toString());
        }
    }
    
    /**
     * publicKeyAlgorithm must already be set and encode() must work, since both feed the
     * structure; an ASN1Exception becomes an unchecked JlockErrorException.
     */
    protected void createPublicKeyInfo() {
        SEQUENCE publicKeyInfo = null;
        try {
            publicKeyInfo = new SEQUENCE();
            publicKeyInfo.addComponent(this.publicKeyAlgorithm.toASN1());
            publicKeyInfo.addComponent(new BitString(this.encode()));
            this.asn1PubKeyInfo = new ASN1Info(publicKeyInfo);
        }
        catch (ASN1Exception e) {
            throw new JlockErrorException("ASN1Exception 발생!");
        }
    }
    
    protected abstract void decode(final byte[] keyData) throws InvalidKeyException;
    
    /**
     * Replaces the stored structure first, then decodes it; a key decoding failure is rethrown as
     * ASN1Exception, so callers see only that type.
     */
    public void decode(final ASN1 asn1) throws ASN1Exception {
        this.asn1PubKeyInfo = new ASN1Info(asn1);
        try {
            this.decodePubKeyInfo();
        }
        catch (InvalidKeyException e) {
            throw new ASN1Exception(e.toString());
        }
    }
    
    /**
     * Index 0 is read as the algorithm, and the value of index 1 (the BIT STRING) is passed to the
     * subclass. Any exception, including a failed cast, is reported as InvalidKeyException.
     */
    private void decodePubKeyInfo() throws InvalidKeyException {
        try {
            this.publicKeyAlgorithm = new AlgorithmID(this.asn1PubKeyInfo.getComponentAt(0));
            this.decode((byte[])this.asn1PubKeyInfo.getComponentAt(1).getValue());
        }
        catch (Exception e) {
            throw new InvalidKeyException("공개키 정보가 없습니다: " + e.toString());
        }
    }
    
    protected abstract byte[] encode();
    
    /**
     * Compares the full DER encodings, so keys of different classes are equal when their bytes
     * match.
     */
    public boolean equals(final Object obj) {
        return obj instanceof PublicKey && BlockUtil.equals(this.getEncoded(), ((PublicKey)obj).getEncoded());
    }
    
    /** Hashes the whole encoding, as equals compares it. */
    public int hashCode() {
        return java.util.Arrays.hashCode(this.getEncoded());
    }
    
    public abstract String getAlgorithm();
    
    public byte[] getEncoded() {
        return this.asn1PubKeyInfo.toByteArray();
    }
    
    /**
     * MD5 over encode(), the key bytes alone without the algorithm identifier, so it differs from
     * a hash of getEncoded. A missing algorithm or provider becomes an unchecked RuntimeException.
     */
    public byte[] getFingerprint() {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5", "JLOCK");
        }
        catch (NoSuchAlgorithmException e1) {
            throw new RuntimeException("MD5 알고리즘을 찾을 수 없습니다.");
        }
        catch (NoSuchProviderException e2) {
            throw new RuntimeException("J/LOCK 제공자를 찾을 수 없습니다.");
        }
        md.update(this.encode());
        return md.digest();
    }
    
    public String getFormat() {
        return "X.509";
    }
    
    public static PublicKey getPublicKey(final byte[] pubKeyInfo) throws InvalidKeyException {
        try {
            return getPublicKey(DERCoder.decode(pubKeyInfo));
        }
        catch (ASN1Exception e) {
            throw new InvalidKeyException("공개키 정보를 파싱할 수 없습니다.");
        }
    }
    
    /**
     * Re-encodes the whole structure to DER for the key spec, reads the algorithm from component 0
     * and asks for a KeyFactory by that algorithm's implementation name. Every lookup or parse
     * failure is reported as InvalidKeyException.
     */
    public static PublicKey getPublicKey(final ASN1 publicKey) throws InvalidKeyException {
        AlgorithmID pubKeyAlgID = null;
        try {
            final X509EncodedKeySpec x509EncKeySpec = new X509EncodedKeySpec(DERCoder.encode(publicKey));
            pubKeyAlgID = new AlgorithmID(publicKey.getComponentAt(0));
            final KeyFactory keyFactory = KeyFactory.getInstance(pubKeyAlgID.getImplementationName(), "JLOCK");
            return keyFactory.generatePublic(x509EncKeySpec);
        }
        catch (NoSuchAlgorithmException e1) {
            throw new InvalidKeyException("공개키 알고리즘 " + pubKeyAlgID.getName() + "이 구현되지 않았습니다.");
        }
        catch (NoSuchProviderException e2) {
            throw new InvalidKeyException("J/LOCK 제공자가 설정되지 않았습니다.");
        }
        catch (InvalidKeySpecException e3) {
            throw new InvalidKeyException("공개키 정보를 파싱할 수 없습니다.");
        }
        catch (ASN1Exception e4) {
            throw new InvalidKeyException("공개키 정보를 파싱할 수 없습니다.");
        }
    }
    
    /**
     * Reads the raw DER that writeObject writes, with no default field reading, so
     * publicKeyAlgorithm is rebuilt by decodePubKeyInfo.
     */
    private void readObject(final ObjectInputStream ois) throws IOException {
        try {
            this.asn1PubKeyInfo = new ASN1Info(ois);
            this.decodePubKeyInfo();
        }
        catch (ASN1Exception e1) {
            throw new IOException("공개키 정보를 복구할 수 없습니다: " + e1.toString());
        }
        catch (InvalidKeyException e2) {
            throw new IOException("공개키 정보를 복구할 수 없습니다: " + e2.toString());
        }
    }
    
    public ASN1 toASN1() {
        return this.asn1PubKeyInfo.toASN1();
    }
    
    /**
     * Names four known algorithms directly and falls back to the AlgorithmID name for any other.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("현재 공개키 정보는 ");
        if (this.publicKeyAlgorithm.equals(AlgorithmID.rsaEncryption)) {
            sb.append("RSA 공개키를 포함하고 있습니다.");
        }
        else if (this.publicKeyAlgorithm.equals(AlgorithmID.dsa)) {
            sb.append("DSA 공개키를 포함하고 있습니다.");
        }
        else if (this.publicKeyAlgorithm.equals(AlgorithmID.kcdsa)) {
            sb.append("KCDSA 공개키를 포함하고 있습니다.");
        }
        else if (this.publicKeyAlgorithm.equals(AlgorithmID.dhKeyAgreement)) {
            sb.append("DH 공개키를 포함하고 있습니다.");
        }
        else {
            sb.append(this.publicKeyAlgorithm.getName() + " 키를 포함하고 있습니다.");
        }
        return sb.toString();
    }
    
    /**
     * Writes only the DER bytes of the structure, with no default field data, matching readObject.
     */
    private void writeObject(final ObjectOutputStream oos) throws IOException {
        oos.write(this.getEncoded());
    }
    
    public void writeTo(final OutputStream os) throws IOException {
        this.asn1PubKeyInfo.writeTo(os);
    }
}
