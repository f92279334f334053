/*
 * Represents one PKCS#7 signer: it is either decoded from an ASN.1 structure or built from a
 * signer identity and private key and then encoded. toASN1 emits a SEQUENCE with empty OctetString
 * placeholders for the messageDigest attribute and the encrypted digest, and registers this object
 * as their notifier. During encoding, callNotified fills those placeholders from the
 * DigestProvider's content digest and an RSA PKCS#1 signature made with the stored key. The
 * signature is computed once and cached in encDigest. For signed-and-enveloped providers it is
 * then encrypted again with the provider's symmetric key. getDigest reverses the RSA step with a
 * public key to recover the signed digest.
 */
package kr.co.dratelix.lock.pkcs;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Notifier;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.Attribute;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.asn1.SET;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.security.GeneralSecurityException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.SignatureException;

/**
 * Implements ASN1Notifier so that the placeholders created in toASN1 call back into callNotified
 * with id 1 (messageDigest value) or id 2 (encrypted digest).
 */
public class SignerInfo implements ASN1Structure, ASN1Notifier {
	//PKCS#7 SignerInfo
	//SignerInfo ::= SEQUENCE {
	//	version		  Version
    //	IssuerAndSerialNumber 
    //				  issuerAndSerialNumber
    //	DigestAlgorithmIdentifier
    //				  digestAlgorithm
    //	[0] IMPLICIT Attributes optional
    //	DigestEncryptionAlgorithmIdentifier
    //				  digestEncryptAlgorithm
    //	EncryptedDigest
    //				  encryptedDigest
    //  [1] IMPLICIT Attributes OPTIONAL
    //}

	//Attributes ::= SET OF Attribute
	//Attribute ::= SEQUENCE {
	//	   type ATTRIBUTE.id({SupportedAttributes})
	//     values[1] SET OF
	//	          	 ATTRIBUTE.Type({SupportedAttributes}{@type})
	//}


    private int version = 1;
    private IssuerAndSerialNumber issuerAndSerialNo;	// 필수 항목..
    /**
     * Defaults to SHA; the constructors that take no digest algorithm keep this value.
     */
    private AlgorithmID digestAlgID = AlgorithmID.sha;	// 필수 항목..
    /**
     * When this holds at least one attribute, the signature covers the DER of this SET rather than
     * the content digest. toASN1 may grow this array by one messageDigest attribute.
     */
    private Attribute[] authAttributes;
    private AlgorithmID digestEncAlgID = AlgorithmID.rsaEncryption;	// 필수
    /**
     * Null means not yet signed. Once set, callNotified reuses it instead of signing again, so
     * attribute changes made afterwards do not alter the signature.
     */
    byte[] encDigest; // 필수
    private Attribute[] unauthAttributes;
    
    /**
     * Used only when callNotified computes the signature; decoded instances leave it null.
     */
    private PrivateKey privKey;   // private key for sign 

    /**
     * Must be assigned before encoding. callNotified dereferences it for id 1, and for id 2 when
     * there are no authenticated attributes.
     */
    DigestProvider digestProvider; // supplies the content digest
    
    /**
     * Leaves the field defaults in place: version 1, SHA and rsaEncryption.
     */
    public SignerInfo() {
    };
    
    //
    // Use this construct for decoding
    // 
    public SignerInfo(ASN1 asn1) throws ASN1Exception {
        this();
        // decode overwrites every field that is present in the structure; privKey and
        // digestProvider stay null.
        decode(asn1);
    }

    public SignerInfo(IssuerAndSerialNumber iasno, AlgorithmID digactIDTemp, AlgorithmID digestalgIDTemp, PrivateKey privKeyTemp) {
        this();
        this.issuerAndSerialNo = iasno;
        // The second argument becomes the digest algorithm and the third the digest-encryption
        // algorithm.
        this.digestAlgID = digactIDTemp;
        this.digestEncAlgID = digestalgIDTemp;

        this.privKey = privKeyTemp;
    }
    
    public SignerInfo(IssuerAndSerialNumber iasno, AlgorithmID digactIDTemp, PrivateKey privKeyTemp) {
        this();
        this.issuerAndSerialNo = iasno;
        // The digest-encryption algorithm keeps its rsaEncryption default.
        this.digestAlgID = digactIDTemp;
        this.privKey = privKeyTemp;
    }

    public SignerInfo(IssuerAndSerialNumber iasno, PrivateKey privKeyTemp) {
        this();
        this.issuerAndSerialNo = iasno;
        // Both algorithms keep their defaults (SHA, rsaEncryption).
        this.privKey = privKeyTemp;
    }

    //
    // callNotified(ASN1)
    //
    public void callNotified(ASN1 asn, int id) throws ASN1Exception {
        try {
	        // Any id other than 1 or 2 leaves the placeholder unset.
	        switch (id) {
	        case 1:   // digest
	            asn.setValue(digestProvider.getMessageDigest(digestAlgID));
	            break;
	        case 2:   // enc(digest)
	            // Skips signing when a value is already cached, so repeated encodings produce the
	            // same bytes.
	            if(encDigest == null) {
	                //(1) message digest 얻기
                    byte[] messageDigest;
	                // With no authenticated attributes (an empty set is not encoded), the signature
	                // covers the content digest itself. Otherwise it covers the DER of the attribute
	                // SET, which carries the content digest in its messageDigest attribute.
	                if(authAttributes == null || authAttributes.length == 0) {
	                    // digest calc.
	                    messageDigest = digestProvider.getMessageDigest(digestAlgID);
	                }
	                else {
	                    MessageDigest digester = MessageDigest.getInstance(digestAlgID.getName(), "JLOCK");
	                    // This relies on the messageDigest attribute that toASN1 appends, whose
	                    // id-1 callback supplies the content digest. toASN1 must therefore have
	                    // run on this object before the attributes are hashed here.
	                    byte[] attrs = DERCoder.encode(new SET(authAttributes));
	                    // digest calc.
	                    messageDigest = digester.digest(attrs);
	                }
	
	                //(2) 저장한 개인키를 이용하여 SignerInfo 의 다이제스트 암호화
	                // DigestInfo
	                DigestInfo digestInfo = new DigestInfo(digestAlgID, messageDigest);
	                // enc(digest)
	                Cipher c = Cipher.getInstance("RSA/1/PKCS1Padding", "JLOCK" );
	                // A null privKey fails here, and the surrounding catch reports it as an
	                // ASN1Exception.
	                c.init(Cipher.ENCRYPT_MODE, privKey);
	                encDigest = c.doFinal(digestInfo.toByteArray());
	                
	                if(digestProvider instanceof SignedAndEnvelopedData || digestProvider instanceof SignedAndEnvelopedDataStream) {
	                    // (3) For signed-and-enveloped data, also encrypt the encrypted digest with the content-encryption key.
	                    if(digestProvider instanceof SignedAndEnvelopedData) {
	                        SignedAndEnvelopedData sm = (SignedAndEnvelopedData)digestProvider;
	                        AlgorithmID algID = sm.encContentInfo.getEncAlgorithm();
	                        // The IV is taken from the content-encryption AlgorithmID parameter,
	                        // whose value is cast to byte[].
	                        IvParameterSpec ivParam = new IvParameterSpec((byte[]) algID.getParameter().getValue());
	                        Cipher symmCipher = Cipher.getInstance(algID.getImplementationName(), "JLOCK");
	                        symmCipher.init(Cipher.ENCRYPT_MODE, sm.symmetricKey, ivParam, null);
	                        encDigest = symmCipher.doFinal(encDigest);
	                    }
	                    else {
	                        SignedAndEnvelopedDataStream sm = (SignedAndEnvelopedDataStream)digestProvider;
	                        AlgorithmID algID = sm.encContentInfoStream.getEncAlgorithm();
	                        IvParameterSpec ivParam = new IvParameterSpec((byte[]) algID.getParameter().getValue());
	                        Cipher symmCipher = Cipher.getInstance(algID.getImplementationName(), "JLOCK");
	                        symmCipher.init(Cipher.ENCRYPT_MODE, sm.symmetricKey, ivParam, null);
	                        encDigest = symmCipher.doFinal(encDigest);
	                    }
	                }
	            }
	            // Writes the cached encDigest on every id-2 call.
	            asn.setValue(encDigest);
	        }
        }catch (Exception e) {
            // Every failure, including a missing provider or key, becomes an ASN1Exception that
            // keeps only the original message.
            throw new ASN1Exception("다이제스트를 암호화할 수 없습니다: "+e.getMessage());
        }
    }

    //
    // decode(ASN1)
    //
    public void decode(ASN1 top) throws ASN1Exception {
        try {
            ASN1 asn;
            // idx tracks the read position because the optional [0] field shifts the later fields.
            // With authenticated attributes, digestEncryptionAlgorithm is read at index 4; without
            // them it is read at index 3.
            int idx = 0;

            // init. for optional component
            asn = null;

            // (1) version INTEGER
            version = ((BigInteger) top.getComponentAt(idx++).getValue()).intValue();

            // (2) IssuerAndSerialNumber
            issuerAndSerialNo = new IssuerAndSerialNumber(top.getComponentAt(idx++));

            // (3) digestAlgorithm AlgorithmID
            digestAlgID = new AlgorithmID(top.getComponentAt(idx++));

            // (4) OPTIONAL
            asn = top.getComponentAt(idx);
            // A context-specific component at this position can only be the [0] authenticated
            // attributes; otherwise idx stays put.
            if (asn.instanceOf(ASN1Type.ConSpec)) {
                ConSpec consp = (ConSpec)asn;
                // Retagging the implicit [0] content lets it parse as a constructed list of
                // Attribute.
                consp.setImplicitTag(ASN1Type.Sequence);
                asn = (ASN1) consp.getValue();
                authAttributes = (Attribute[]) SEQUENCE.parse(asn, Attribute.class);
                idx++;
            }

            // (5) digestEncryptionAlgorithm AlgorithmID                
            digestEncAlgID = new AlgorithmID(top.getComponentAt(idx++));

            // (6) encDigest OCTET_STRING
            encDigest = (byte[])(top.getComponentAt(idx++)).getValue();

            // (7) OPTIONAL
            if(idx < top.countComponents()) { 
                // Any component after encryptedDigest is treated as [1]; a non-ConSpec fails the
                // cast and is rethrown as ASN1Exception.
                ConSpec consp = (ConSpec)(top.getComponentAt(idx));
                consp.setImplicitTag(ASN1Type.Sequence);
                asn = (ASN1) consp.getValue();
                unauthAttributes = (Attribute[]) SEQUENCE.parse(asn, Attribute.class);
            }
        } catch (Exception ex) {
            throw new ASN1Exception(ex.toString());
        }
    }

    /**
     * Returns the live array; after toASN1 it may include the appended messageDigest attribute.
     */
    public Attribute[] getAuthAttrs() {
        return authAttributes;
    }
    


    //
    // Get decrypted Signature Value
    //
    public byte[] getDigest(PublicKey pubKey) throws SignatureException, InvalidKeyException {
	    try {
	        // Undoes only the RSA PKCS#1 layer; the symmetric layer added for signed-and-enveloped
	        // providers is not removed here.
	        Cipher c = Cipher.getInstance("RSA/1/PKCS1Padding", "JLOCK");
	        c.init(Cipher.DECRYPT_MODE, pubKey);
	        // The decrypted block is a DER DigestInfo; only its digest bytes are returned, not its
	        // algorithm.
	        DigestInfo digestInfo = new DigestInfo(DERCoder.decode(c.doFinal(encDigest)));
	        return digestInfo.getDigest();
		} catch (NoSuchAlgorithmException noSuchAlgEx) {
		    throw new SignatureException(noSuchAlgEx.toString());
    	} catch (NoSuchProviderException noSuchProvEx) {
    	    throw new SignatureException(noSuchProvEx.toString());
    	} catch (GeneralSecurityException securityEx) {				
    	    throw new SignatureException(securityEx.toString());
    	} catch (ASN1Exception asn1Ex) {
    	    throw new SignatureException(asn1Ex.toString());
    	}
    }

    public AlgorithmID getDigestAlgorithm() {
        return digestAlgID;
    }

    public AlgorithmID getDigestEncAlgorithm() {
        return digestEncAlgID;
    }

    public byte[] getEncryptedDigest() {
        return encDigest;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNo;
    }

    public Attribute[] getUnauthAttrs() {
        return unauthAttributes;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Changing the attributes after encDigest is set does not change the cached signature.
     */
    public void setAuthAttrs(Attribute[] attrs) {
        authAttributes = attrs;
    }
    public void setUnauthAttrs(Attribute[] attrs) {
        unauthAttributes = attrs;
    }

    //
    // toASN1()
    //
    public ASN1 toASN1() throws ASN1Exception {

        SEQUENCE top = new SEQUENCE();
        try {
            // (1) version INTGER
            top.addComponent(new INTEGER(version));

            // (2) IssuerAndSerialNumber
            top.addComponent(issuerAndSerialNo.toASN1());

            // (3) DigestAlgorithmIdentifier
            top.addComponent(digestAlgID.toASN1());

            // (4) OPTIONAL 
            if (authAttributes != null && authAttributes.length > 0) {
                // If no messageDigest attribute is present, append one whose
                // value is filled in through the notifier when encoding.
                OctetString messageDigest = new OctetString();
                
                // Scans for an existing messageDigest attribute so that a caller-supplied one is
                // not duplicated.
                boolean isSetMessage = false;
                int len = authAttributes.length;
                for(int i = 0; i < len; i++) {
                	if(authAttributes[i].getType().equals(ObjectID.messageDigest)) {
	            		isSetMessage = true;
	            		break;
	            	}
                }
                if(!isSetMessage) {
                    messageDigest.addNotifier(this, 1);
	                // Grows the field itself, so later toASN1 calls find the attribute and do not
	                // add it again. With two attributes, len is 2, the array becomes three long,
	                // and the new attribute goes at index 2.
	                authAttributes = (Attribute[]) JlockUtil.resizeArray(authAttributes, len+1);
	                authAttributes[len] = new Attribute(ObjectID.messageDigest, new ASN1[] { messageDigest });
                }
                ASN1 asn = new SET(authAttributes);
                // Wraps the SET under context tag 0, matching the [0] IMPLICIT entry in the
                // schema.
                top.addComponent(new ConSpec(0, asn, true));
            }

            // (5) DigestEncryptAlgorithmIdentifier
            top.addComponent(digestEncAlgID.toASN1());

            // (6) EncryptedDigest
            OctetString encryptedDigest = new OctetString();
            // The signature is produced only when the encoder reaches this placeholder and calls
            // callNotified with id 2.
            encryptedDigest.addNotifier(this, 2);
            top.addComponent(encryptedDigest);
            
            // (7) OPTIONAL
            if(unauthAttributes != null) {
	            // Unlike the authenticated attributes, an empty non-null array is still encoded,
	            // as an empty [1] SET.
	            ASN1 asn = new SET(unauthAttributes);
	            top.addComponent(new ConSpec(1, asn, true));
            }
            return top;
        } catch (Exception ex) {
            throw new ASN1Exception(ex.toString());
        }
    }

    //
    // toString()
    //
    public String toString() {
        return toString(false);
    }

    //
    // toString()
    //
    public String toString(boolean detail) {
        StringBuffer sb = new StringBuffer();
        sb.append("버전: " + version+"\n");
        sb.append(issuerAndSerialNo);
        sb.append("다이제스트 알고리즘: " + digestAlgID + "\n");
        sb.append("다이제스트 암호화 알고리즘: " + digestEncAlgID + "\n");
        // Before the first encoding, a built instance has no encDigest and gets the "not yet set"
        // line instead.
        if(encDigest != null)
            sb.append("암호화된 다이제스트: " + encDigest.length + " 바이트 [" + JlockUtil.toString(encDigest, 0, 5) + "...]\n");
        else 
            sb.append("암호화된 다이제스트가 아직 설정되지 않았습니다.\n");
        // The authenticated list may include the messageDigest attribute that toASN1 appended.
        if(authAttributes != null) {
            sb.append("인증 속성:\n");
            for(int i = 0; i<authAttributes.length; i++)
                sb.append(authAttributes[i].toString());
        }
        if(unauthAttributes != null) {
            sb.append("비인증 속성:\n");
            for(int i = 0; i<unauthAttributes.length; i++)
                sb.append(unauthAttributes[i].toString());
        }
        return sb.toString();
    }
}
