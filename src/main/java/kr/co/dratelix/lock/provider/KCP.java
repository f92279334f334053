/*
 * Builds a security provider named JLOCK whose constructor fills its table with string entries of
 * the form "Type.Algorithm" mapped to implementation class names. Entries whose key starts with
 * "Alg.Alias." map an alternate name or dotted object identifier to another algorithm name rather
 * than to a class. All registration happens in the constructor, so the table is complete once an
 * instance exists. installProvider builds a new instance and hands it to Security.addProvider.
 */
package kr.co.dratelix.lock.provider;

import kr.co.dratelix.security.Provider;
import kr.co.dratelix.security.Security;

/**
 * JLOCK 보안 제공자
 *
 */
public final class KCP extends Provider {
    private static final long serialVersionUID = -1325515572504702922L;

    private static final String NAME = "JLOCK";

    /**
     * Passed to the superclass as the version number and also appended to INFO, giving the text
     * "보안 제공자  버전 0.9".
     */
    private static final double VERSION = 0.9;

    private static final String INFO="보안 제공자  버전 "+VERSION;

    public KCP() {
        super(NAME,VERSION,INFO);


        // P prefixes classes under the provider package and K those under the pkcs package; the
        // two RSA entries below spell the same P-based names out in full.
        final String P = "kr.co.dratelix.lock.provider.", K = "kr.co.dratelix.lock.pkcs.";

        put("Cipher.RSA","kr.co.dratelix.lock.provider.rsa.RSACipher");
        put("KeyFactory.RSA","kr.co.dratelix.lock.provider.rsa.RSAKeyFactory");

        put("Cipher.DES", P + "cipher.DES");
        put("Cipher.DESede", P + "cipher.TripleDES");
        put("Cipher.SEED", P + "cipher.SEED");
        put("Cipher.RC2", P + "cipher.RC2");
        put("Cipher.RC4", P + "cipher.RC4");
        put("Cipher.PBEWithSHAAnd3DES", P + "pbe.PBEWithSHAAnd3DES");
        put("Cipher.PBEWithSHAAndSEED", P + "pbe.PBEWithSHAAndSEED");
        // An alias value names another algorithm, not a class, so PBEWithSHA1AndSEED resolves to
        // the PBEWithSHAAndSEED class; the SEEDX entry below is a separate class, not an alias.
        put("Alg.Alias.Cipher.PBEWithSHA1AndSEED", "PBEWithSHAAndSEED");
        put("Cipher.PBEWithSHA1AndSEEDX", P + "pbe.PBEWithSHAAndSEEDX");

        put("MessageDigest.MD5", P + "md.MD5");
        put("MessageDigest.SHA", P + "md.SHA1");
        put("Alg.Alias.MessageDigest.SHA-1", "SHA");
        put("Alg.Alias.MessageDigest.SHA1", "SHA");
        put("MessageDigest.HAS160", P + "md.HAS160");
        put("MessageDigest.MD2", P + "md.MD2");
        // These object-identifier aliases let a lookup by dotted identifier reach the same digest
        // class as the plain name.
        put("Alg.Alias.MessageDigest.1.2.840.113549.2.2", "MD2");
        put("Alg.Alias.MessageDigest.1.2.840.113549.2.5", "MD5");
        put("Alg.Alias.MessageDigest.1.3.14.3.2.26", "SHA");
        put("Alg.Alias.MessageDigest.1.2.410.200004.1.2", "HAS160");

        put("Mac.HmacMD5", P + "mac.HmacMD5");
        put("Mac.HmacSHA1", P + "mac.HmacSHA1");
        put("Alg.Alias.Mac.HmacSHA", "HmacSHA1");
        put("Mac.HmacHAS160", P + "mac.HmacHAS160");
        put("Mac.HmacMD2", P + "mac.HmacMD2");

        put("Signature.MD2withRSA", P + "rsa.MD2withRSA");
        put("Signature.MD5withRSA", P + "rsa.MD5withRSA");
        put("Signature.SHA1withRSA", P + "rsa.SHA1withRSA");
        put("Signature.HAS160withRSA", P + "rsa.HAS160withRSA");
        put("Signature.KCDSAwithHAS160", P + "kcdsa.KCDSAwithHAS160");
        put("Signature.KCDSAwithSHA1", P + "kcdsa.KCDSAwithSHA1");
        // Two different identifiers, 1.2.840.113549.1.1.5 and 1.3.14.3.2.29, both resolve to
        // SHA1withRSA.
        put("Alg.Alias.Signature.1.2.840.113549.1.1.2", "MD2withRSA");
        put("Alg.Alias.Signature.1.2.840.113549.1.1.4", "MD5withRSA");
        put("Alg.Alias.Signature.1.2.840.113549.1.1.5", "SHA1withRSA");
        put("Alg.Alias.Signature.1.3.14.3.2.29", "SHA1withRSA");
        put("Alg.Alias.Signature.1.2.410.200004.1.8", "KCDSAwithHAS160");
        put("Alg.Alias.Signature.1.2.410.200004.1.9", "KCDSAwithSHA1");

        put("KeyFactory.DH", P + "dh.DHKeyFactory");
        put("KeyFactory.KCDSA", P + "kcdsa.KCDSAKeyFactory");
        put("KeyPairGenerator.RSA", P + "rsa.RSAKeyPairGenerator");
        put("KeyPairGenerator.DH", P + "dh.DHKeyPairGenerator");
        put("KeyPairGenerator.KCDSA", P + "kcdsa.KCDSAKeyPairGenerator");
        put("KeyPairGenerator.SRPClient", P + "srp.ClientKeyPairGenerator");
        put("KeyPairGenerator.SRPServer", P + "srp.ServerKeyPairGenerator");
        put("KeyAgreement.DH", P + "dh.DHKeyAgreement");
        put("KeyAgreement.SRP", P + "srp.SRPKeyAgreement");

        put("KeyGenerator.DES", P + "key.DESKeyGenerator");
        put("KeyGenerator.DESede", P + "key.TripleDESKeyGenerator");
        put("KeyGenerator.SEED", P + "key.SEEDKeyGenerator");
        put("KeyGenerator.RC2", P + "key.RC2KeyGenerator");
        put("KeyGenerator.RC4", P + "key.RC4KeyGenerator");
        // Keys here are plain strings, so names with '#' and suffixes such as "-IV" are registered
        // as they stand and must be requested with exactly that spelling.
        put("KeyGenerator.PKCS#5", K + "PKCS5KeyGenerator");
        put("KeyGenerator.PKCS#12", K + "PKCS12SecretKeyGenerator");
        put("KeyGenerator.PKCS#12-IV", K + "PKCS12IvGenerator");
        put("SecretKeyFactory.DES", P + "key.DESKeyFactory");
        put("SecretKeyFactory.PKCS#5", K + "PKCS5KeyFactory");
        put("SecretKeyFactory.PKCS#12", K + "PKCS12KeyFactory");

        put("AlgorithmParameterGenerator.DH", P + "dh.DHParameterGenerator");
        put("AlgorithmParameterGenerator.PBE", P + "pbe.PBEParameterGenerator");
        put("AlgorithmParameters.PBE", P + "pbe.PBEParameters");
        put("AlgorithmParameters.DH", P + "dh.DHParameters");
        // The key store type uses the same string as the provider NAME.
        put("KeyStore.JLOCK", P + "keystore.JlockKeyStore");

    }

    /**
     * 보안 제공자를 설치합니다.
     */
    public static void installProvider(){
    	// Delegates with false; each call constructs a fresh KCP, so the whole table is rebuilt
    	// before it is added.
    	installProvider(false);
    }

    /**
     * 보안 제공자를 설치합니다.
     * @param status 설치후 버전 정보를 출력 유무
     */
    private static void installProvider(boolean status){
    	Security.addProvider(new KCP());
    }

}
