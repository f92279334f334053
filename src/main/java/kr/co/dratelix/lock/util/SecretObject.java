package kr.co.dratelix.lock.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.security.GeneralSecurityException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.SecureRandom;

/**
 * 데이터를 암호화 하고 암호화 데이터를 입력 데이터로 복원 시켜주는 유틸리티 클라스
 * 비교적 큰 크기의 객체를 쉽게 만들어 줌. hierarchy를 갖는 ClassObject도 가능
 * 
 * 1. java.io.Serializable을 상속 받은 클라스 데이터를 암호화해서 저장
 * 2. 저장된 암호화 데이터로 java.io.Serializable을 상속 받은 입력 클라스 복원 
 */
public class SecretObject implements Serializable  {
	/**
	 * Serializes an object and keeps its SEED/CBC/PKCS5Padding ciphertext and a random IV. The key
	 * is derived again from inKey on every call.
	 */
	private static final long serialVersionUID = 3536237096397964838L;
	private byte[] critical;
	/** Random IV of critical; null in objects stored before it was kept, whose IV is derived from inKey. */
	private byte[] randomIv;
	/**
	 * Set only by the one-argument constructor. The two-argument constructor does not store its
	 * key.
	 */
	private byte[] inKey;	
	private static String CIPHER = "SEED/CBC/PKCS5Padding";
	private static int IVSIZE = 16;
	private static SecureRandom RANDOM = BaseSecureRandom.getDefault();
	
	/**
	 * 입력 객체로 부터 암호화된 형식의 배열을 얻는다.
	 * 이 생성자는 속도를 요구하는 부분에서 사용하지 말아야 한다.
	 * 
	 * @param obj 객체 형식의 객체
	 */
	public SecretObject(Object obj) throws IOException {
		// A 20-byte random key, kept in the field so that recoverObject() needs no argument.
		inKey = new byte[20];
		RANDOM.setSeed(System.currentTimeMillis());
		RANDOM.nextBytes(inKey);
		createSecretObject(obj, inKey, true);
	}
	
	/**
	 * 입력 객체와 별도의 암호화 Key를 가지고 암호화된 형식의 배열을 얻는다.
	 * 
	 * @param obj   객체 형식의 객체
	 * @param inKey 암호화 키
	 */
	public SecretObject(Object obj, byte[] inKey) throws IOException {
	    createSecretObject(obj, inKey, true);		
	}
	
	/**
	 * 내부에 존재하는 입력 객체를 복원하여 돌려준다.
	 * 
     * @return 복원시킨 객체
	 */
	public Object recoverObject() throws IOException {
		// a copy, since recoverObject(byte[]) clears the key it is given
		return recoverObject(inKey.clone());
	}
	
	/**
	 * 내부에 존재하는 입력 객체를 복원하여 돌려준다.
	 * 
	 * @param inKey 객체와 일치하는 암호화 키
     * @return 복원시킨 객체
	 */
	public Object recoverObject(byte[] inKey) throws IOException {
		try {
			MessageDigest inMD5 = MessageDigest.getInstance("MD5", "JLOCK");
			MessageDigest inSHA1 = MessageDigest.getInstance("HAS160", "JLOCK");
			
			// The 16-byte MD5 digest of inKey fills the key layout below; it is also the IV of
			// objects stored without randomIv.
			byte[] iv = inMD5.digest(inKey);
			// Layout: 20 bytes of HAS160 digest, then 16 bytes of MD5 digest, 36 in all. With
			// SEED, getKeySize() takes only the first 16 bytes. This must match createSecretObject
			// byte for byte.
			byte[] enKey = new byte[36];
			BlockUtil.copy(inSHA1.digest(inKey), 0, enKey, 0, 20);
			BlockUtil.copy(iv, 0, enKey, 20, 16);
			
			RawSecretKey skeySpec = new RawSecretKey(enKey, 0, getKeySize(), "RAW");
			Cipher cipher = Cipher.getInstance(CIPHER, "JLOCK");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(randomIv != null ? randomIv : iv, 0, IVSIZE));
			byte resurrect[] = cipher.doFinal(critical);
			Object object = toObject(resurrect);
			BlockUtil.fillZeros(resurrect);
			BlockUtil.fillZeros(iv);
			BlockUtil.fillZeros(inKey);
			skeySpec.clearSecretData();
			return object;
		}
		catch (NoSuchAlgorithmException e) {
			// Every security failure surfaces to the caller as IOException.
			throw new IOException(e.toString());
		}
		catch (NoSuchProviderException e) {
			throw new IOException(e.toString());
		}		
		catch (InvalidKeyException e) {
			throw new IOException(e.toString());
		}
		catch (GeneralSecurityException e) {
			throw new IOException(e.toString());
		}		
	}
	
	/**
	 * byte [] 클리어 함수
	 */	
	public static void clear(byte []src)
	{
		if (src==null) return;
		int i=src.length;
		for (int j=0; j<i; j++) src[j]=0;
	}
	
	/**
	 * double [] 클리어 함수
	 */		
	public static void clear(double []src)
	{
		if (src==null) return;
		int i=src.length;
		for (int j=0; j<i; j++) src[j]=0;
	}
	
	/**
	 * float [] 클리어 함수
	 */	
	public static void clear(float []src)
	{
		if (src==null) return;
		int i=src.length;
		for (int j=0; j<i; j++) src[j]=0;
	}
	
	/**
	 * int [] 클리어 함수
	 */	
	public static void clear(int []src)
	{
		if (src==null) return;
		int i=src.length;
		for (int j=0; j<i; j++) src[j]=0;
	}
	
	/**
	 * long [] 클리어 함수
	 */	
	public static void clear(long []src)
	{
		if (src==null) return;
		int i=src.length;
		for (int j=0; j<i; j++) src[j]=0;
	}
	
	/**
	 * Object [] 클리어 함수
	 */	
	public static void clear(Object []src)
	{
		if (src==null) return;
		int i=src.length;
		for (int j=0; j<i; j++) src[j]=null;
	}
	
	/**
	 * boolean [] 클리어 함수
	 */	
	public static void clear(boolean []src)
	{
		if (src==null) return;
		int i=src.length;
		for (int j=0; j<i; j++) src[j]=false;
	}

	/**
	 * Object 클리어 함수
	 * 객체에 clearSecretData() 가 있으면 호출한다.
	 */		
	public static void clear(Object obj)
	{
		if (obj==null) return;
		try {
			// Calls a public no-argument clearSecretData() if there is one. Any failure, including
			// a missing method, is ignored.
			Method method = obj.getClass().getMethod("clearSecretData", null);
			method.invoke(obj, null);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Enumeration 클리어 함수
	 */		
    public static void clear(Enumeration src)
    {
    	if (src==null) return;
    	while (src.hasMoreElements()) clear(src.nextElement());
    }
    
    /**
     * Hashtable 클리어 함수
     * Key, Value 를 클리어 한다.
     */		
    public static void clear(Hashtable src)
    {
    	if (src==null) return;
    	Enumeration e = src.keys();
    	while (e.hasMoreElements()) {
    		Object key = e.nextElement();
    		// The entry is removed before clearing, so the table no longer refers to the key or
    		// value being cleared.
    		Object value = src.remove(key);
    		clear(key);
    		clear(value);
    	}
    	src.clear();
    }

    /**
     * Vector 객체 클리어 루틴을 호출한다.
     */		
    public static void clear(Vector src)
    {
    	if (src==null) return;
    	for (int i=0; i<src.size(); i++) {
    		Object obj = src.elementAt(i);
    		src.setElementAt(null, i);
    		clear(obj);
    	}
    	// setSize(0) followed by trimToSize() also releases the backing array.
    	src.setSize(0);
    	src.trimToSize();
    }		

    /**
     * obj must be Serializable, or writeObject throws. When isClear is true, obj must also have a
     * public no-argument clearSecretData(), or this throws IOException. Both constructors pass
     * true.
     */
    private void createSecretObject(Object obj, byte[] inKey, boolean isClear) throws IOException {
    	try {
    		byte[] raw = toByteArray(obj);
    		MessageDigest inMD5 = MessageDigest.getInstance("MD5", "JLOCK");
    		MessageDigest inSHA1 = MessageDigest.getInstance("HAS160", "JLOCK");
    		
    		byte[] iv = inMD5.digest(inKey);
    		
    		byte[] enKey = new byte[36];
    		BlockUtil.copy(inSHA1.digest(inKey), 0, enKey, 0, 20);
    		BlockUtil.copy(iv, 0, enKey, 20, 16);	
    		
    		Cipher cipher = Cipher.getInstance(CIPHER, "JLOCK");
    		RawSecretKey skeySpec = new RawSecretKey(enKey, 0, getKeySize(), "RAW");
    		randomIv = new byte[IVSIZE];
    		RANDOM.nextBytes(randomIv);
    		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(randomIv, 0, IVSIZE));
    		// critical and the random IV are stored. The key is not kept.
    		this.critical = cipher.doFinal(raw);
    		BlockUtil.fillZeros(raw);
    		BlockUtil.fillZeros(iv);	
    		skeySpec.clearSecretData();
    		if (isClear) {
    			try {
    				Method method = obj.getClass().getMethod("clearSecretData", null);
    				method.invoke(obj, null);
    			}
    			catch (IllegalAccessException e) {
    				throw new IOException(e.toString());
    			}
    			catch (NoSuchMethodException e) {
    				throw new IOException(e.toString());
    			}
    			catch (InvocationTargetException e) {
    				throw new IOException(e.toString());
    			}
    		}     		
    	}
    	catch (NoSuchAlgorithmException e) {
    		throw new IOException(e.toString());
    	}
    	catch (NoSuchProviderException e) {
    		throw new IOException(e.toString());
    	}		
    	catch (InvalidKeyException e) {
    		throw new IOException(e.toString());
    	}
    	catch (GeneralSecurityException e) {
    		throw new IOException(e.toString());
    	}       	
    }

	/**
	 * DES gives 8, 3DES gives 24 and SEED gives 16. "3DES" does not start with "DES", so the order
	 * of the checks does not matter.
	 */
	private int getKeySize() throws IOException {
		if (CIPHER.startsWith("DES"))
			return 8;
		if (CIPHER.startsWith("3DES"))
			return 24;
		if (CIPHER.startsWith("SEED"))
			return 16;
		throw new IOException(CIPHER + "는 알 수 없는 알고리즘입니다.");
	}

	protected static byte[] toByteArray(Object obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		oos.flush();
		oos.close();
		return baos.toByteArray();
	}

	/**
	 * A class that cannot be found yields null. That null cannot be told apart from a serialized
	 * null.
	 */
	protected static Object toObject(byte[] arr) throws IOException {
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(arr));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		}
		// 만일 null을 넘기면 nullpointer error가 나는데 이를 캐취 못함.
		catch (ClassNotFoundException cnfe) {
			return null;
		}
	}	
}
