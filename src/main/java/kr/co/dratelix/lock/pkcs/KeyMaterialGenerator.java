/*
 * Derives key bytes from a password, salt and iteration count by repeated hashing, the key
 * generator used for PKCS#12. The creator supplies a purpose byte (ID) and a hash name. engineInit
 * with a PBEKeyParameterSpec stores the password, salt, count and key length. engineGenerateKey
 * then runs getKey and wraps its bytes as a raw key. getKey fills each 64-byte block with one of
 * three kinds of input: the ID byte, the salt or the password. It hashes them and mixes each
 * digest back into the input until there are enough bytes for the key.
 */
package kr.co.dratelix.lock.pkcs;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.KeyGeneratorSpi;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.lock.provider.pbe.PBEKeyParameterSpec;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * Spi Class for Key Generation : PKCS#12에서 사용되는 key generator
 */
public class KeyMaterialGenerator extends KeyGeneratorSpi
{

    private int ID ; // key, IV, MAC이 있다
    private String hash_algorithm ; // MD2, MD5, SHA1, HAS-160
    private byte [] password;
    private byte [] salt ;
    private int    iterationCount ; // iteration count
    private int keyLength;
    protected KeyMaterialGenerator(int id, String hash_algorithm)
    {
	this.ID = id;
	this.hash_algorithm = hash_algorithm;
	// Defaults to one hash pass, so a generator that is only given a key length still does a
	// single digest per block.
	this.iterationCount = 1;
    }

    /**
     * Integer ceiling division for positive j, e.g. divCeiling(80, 512) = 1 and divCeiling(192,
     * 160) = 2.
     */
    private static final int divCeiling( int i, int j )
    {
	if (i%j == 0)
	    return i/j;
	else
	    return i/j + 1;
    }
    public SecretKey engineGenerateKey()
    {
	return new RawSecretKey(getKey(),"RAW");
    }

    public void engineInit(int keylen, SecureRandom secureRandom)
    { 
	// Sets only the length; password and salt still have to come from the spec form of engineInit
	// before a key is generated.
	keyLength = keylen ; 
    }
    public void engineInit(SecureRandom secureRandom)
    { 
    }
    public void engineInit(AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom)
    throws InvalidAlgorithmParameterException
    {
	if (! (algorithmParameterSpec instanceof PBEKeyParameterSpec)) 
	{
	    throw new InvalidAlgorithmParameterException("PBEKeyParameterSpec의 인스턴스만 사용될 수 있습니다."); 
	}
	this.password = ((PBEKeyParameterSpec)algorithmParameterSpec).getPassword();
	this.salt = ((PBEKeyParameterSpec)algorithmParameterSpec).getSalt();
	this.iterationCount = ((PBEKeyParameterSpec)algorithmParameterSpec).getIterationCount();
	keyLength = ((PBEKeyParameterSpec)algorithmParameterSpec).getKeyLength();
    }

    private byte[] getKey()
    {
	MessageDigest md = null;
	try
	{
	    md = MessageDigest.getInstance(hash_algorithm, "JLOCK");
	} catch (Exception ex) { throw new JlockErrorException(ex); }
	// hash output size(bit)
	int u, v, s, p, c ;
	// u is the digest size in bits and decides how many digest rounds (n) a key of keyLength bytes
	// needs.
	if (hash_algorithm.equals("MD2"))       u = 128 ;
	else if (hash_algorithm.equals("MD5"))  u = 128 ;
	else if (hash_algorithm.startsWith("SHA")) u = 160 ;
	else if (hash_algorithm.startsWith("HAS")) u = 160 ;
	else { throw new JlockErrorException(hash_algorithm+"은(는) 알 수 없는 해쉬 알고리즘입니다." ) ; }
	v = 64*8 ; // v는 block size(bit)

	s = 8 * salt.length ;
	p = 8 * password.length ;
	// c counts the 64-byte blocks in I; an 8-byte salt and a 10-byte password give 1 + 1 = 2.
	c = divCeiling(s, v) + divCeiling(p, v) ;

	byte[] D = new byte[v/8] ;
	byte[] S ;
	byte[] P ;

	S = new byte [ (v * divCeiling(s, v)) / 8 ] ;
	P = new byte [ (v * divCeiling(p, v)) / 8 ] ;

	byte [] I = new byte [ (v * divCeiling(s, v) + v * divCeiling(p, v)) / 8 ] ;

	// make diversifier
	for (int i = 0 ; i < (v / 8) ; i++)
	{
	    D[i] = (byte)ID ;
	}

	// copy salt and password
	int i ;
	// Repeats the salt to fill S; the copy after the loop adds the partial tail, so a 10-byte
	// value fills 64 bytes with 6 copies plus 4 bytes.
	for (i = 0 ; i < ((v * divCeiling(s, v)) / 8) / salt.length  ; i++)
	{
	    System.arraycopy(salt, 0, S, i * salt.length, salt.length) ;
	}
	System.arraycopy(salt, 0, S, i * salt.length, (((v * divCeiling(s, v)) / 8) - i * salt.length) ) ;

	for (i = 0 ; i < ((v * divCeiling(p, v)) / 8) / password.length  ; i++)
	{
	    System.arraycopy(password, 0, P, i * password.length, password.length) ;
	}
	System.arraycopy(password, 0, P, i * password.length, (((v * divCeiling(p, v)) / 8) - i * password.length) ) ;
	// concatenate S and P
	System.arraycopy(S, 0, I, 0, (v * divCeiling(s, v)) / 8) ;
	System.arraycopy(P, 0, I, (v * divCeiling(s, v)) / 8, (v * divCeiling(p, v)) / 8) ;

	// For SHA (u = 160) and a 24-byte key, n = divCeiling(192, 160) = 2 rounds, giving 40 bytes in
	// A.
	int n = divCeiling(keyLength*8, u) ;

	byte[] A = new byte [n*(u/8)] ;
	byte[] hash_result ;

	byte[] A_i ;
	byte[] B = new byte[v/8] ;
	byte[] temp = null ;
	BigInteger b1, b2, b3 ;
	for (int j = 0 ; j < n ; j++)
	{
	    // A_i = hash(hash(hash(hash.... hash(D || I))))  iteration
	    md.update(D) ;      
	    md.update(I) ;      
	    // Each extra pass hashes the previous digest, so iterationCount = 1 means only hash(D ||
	    // I).
	    for (int u_u = 0 ; u_u < iterationCount-1 ; u_u++)
	    {
		byte [] temp_temp = md.digest() ;
		md.update(temp_temp) ;
	    }
	    temp = md.digest() ;

	    System.arraycopy(temp, 0, A, j*(u/8), (u/8)) ;  // A = A_1 || A_2 || ...

	    A_i = temp ;

	    int k ;
	    for (k = 0 ; k < v/u ; k++)
	    {
		System.arraycopy(A_i, 0, B, k*(u/8), (u/8)) ;   // B = A_i || A_i || ...
	    }
	    // B is the digest repeated to 64 bytes: for a 20-byte digest that is 3 full copies plus 4
	    // bytes.
	    System.arraycopy(A_i, 0, B, k*(u/8), ((v-k*u)/8) ) ;   // ceiling

	    for ( k = 0 ; k < c ; k++ )
	    {
		byte[] B_tild = new byte[v/8] ;
		System.arraycopy(I, k*(v/8), B_tild, 0, (v/8)) ;  // I_k block

		b1 = new BigInteger( 1, B_tild ) ;
		b2 = new BigInteger( 1, B ) ;
		b3 = new BigInteger( 1, new byte [] {1} ) ;
		b1 = b1.add(b2) ;
		b1 = b1.add(b3) ;  // I_k = I_k + B + 1

		BigInteger big = BigInteger.valueOf(0L) ; // 2^v
		big = big.setBit(v) ;
		b1 = b1.mod(big) ; // modular 2^v

		temp = b1.toByteArray() ; // I_k=I_k+B+1 (modular 2^v)
		int temp_len = temp.length ;

		// toByteArray adds a leading sign byte when the top bit is set (65 bytes), which is
		// skipped here; shorter results are right-aligned and zero-padded to 64 bytes.
		if ( temp_len > 64 )
		{
		    System.arraycopy(temp, 1, I, k*(v/8), (v/8)) ; 
		}
		else if ( temp_len < 64 )
		{
		    System.arraycopy(temp, 0, I, k*(v/8) + 64 - temp_len, Math.min(64, temp_len)) ; 
		    for (int ii = 0 ; ii < 64 - temp_len ; ii++)
		    {
			I[k*(v/8) + ii] = 0 ;
		    }
		}
		else
		{
		    System.arraycopy(temp, 0, I, k*(v/8), (v/8)) ; 
		}
	    }
	}

	byte[] key = new byte[this.keyLength] ;
	// Only the first keyLength bytes of A are kept; the rest of the last digest is dropped.
	System.arraycopy(A, 0, key, 0, this.keyLength) ;
	return( key ) ;
    }
}
