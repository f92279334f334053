package kr.co.dratelix.lock.provider.pbe;

import kr.co.dratelix.javax.crypto.NoSuchPaddingException;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.javax.crypto.spec.PBEParameterSpec;
import kr.co.dratelix.lock.provider.cipher.SEED;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.security.AlgorithmParameterGenerator;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

/**
 * PBE with SHA-1 and SEED/CBC/PKCS5Padding 알고리즘을 구현합니다.
 * SEED 블록 암호를 사용하며 입력 데이터의 블록 연결 모드는 CBC 모드를 사용하고 패딩규격은 PKCS5를 사용합니다.
 */
public class PBEWithSHAAndSEEDX extends SEED {
	
	private AlgorithmParameters algParams;
	
	/**
	 * 기본 생성자이며 암호알고리즘의 패딩 규격을 PKCS5Padding으로 설정하고
	 * 블록 연결 모드를 CBC 모드로 설정합니다.
	 */
	public PBEWithSHAAndSEEDX() throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		super.engineSetPadding("PKCS5Padding");
		super.engineSetMode("CBC");
		try {
			algParams = AlgorithmParameters.getInstance("PBE", "JLOCK");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public AlgorithmParameters engineGetParameters() {
		return algParams;
	}

	/**
	 * 블록 연결 모드를 CBC 모드로 설정하기 때문에 입력된 블록연결 모드의 정보를 잃는다.
	 */
	public void engineSetMode(String mode) {}

	/**
	 * 암호알고리즘의 PKCS5Padding으로 설정하기 때문에 입력된 패딩 정보를 잃는다.
	 */
	public void engineSetPadding(String padding) {}

	/**
	 * 주어진 PBE 알고리즘 매개변수로 암호 알고리즘을 초기화합니다.
	 * 매개변수가 null이거나 PBE 매개변수가 아니면 예외가 발생합니다.
	 * 
	 * @param opmode JCE에서 정의된 암호화 및 복호화 모드.
	 * @param key 패스워드를 포함하는 PBE 키.
	 * @param params 매개변수 스펙 정보를 포함하는 <code>AlgorithmParameters</code>. 
	 * @param random 사용되지 않습니다.
	 */
	public void engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		if(params==null || !"PBE".equals(params.getAlgorithm())) {
			throw new InvalidAlgorithmParameterException("매개변수는 PBEParameters 타입이 되어야 합니다.");
		}
		algParams = params;
		initCipher(opmode, key);
	}

	/**
	 * 주어진 <code>SecureRandom</code>인스턴스를 사용하여 PBE 알고리즘 매개변수를 생성하며  
	 * 암호알고리즘을 초기화하고 이용할 수 있는 상태로 만든다.
	 * 
	 * @param opmode JCE에서 정의된 암호화 및 복호화 모드.
	 * @param key 패스워드를 포함하는 PBE 키.
	 * @param random 매개변수 생성에 사용되는 <code>SecureRandom</code> 인스턴스.
	 */
	public void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		try {
			AlgorithmParameterGenerator paramGen = 
				AlgorithmParameterGenerator.getInstance("PBE", "JLOCK");
			paramGen.init(16, random);
			algParams = paramGen.generateParameters();
			initCipher(opmode, key);
		} catch(Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * 암호 알고리즘을 초기화합니다.
	 * 매개변수가 null인 경우에는 <code>SecureRandom</code>인스턴스를 사용하여 PBE 알고리즘 매개변수를 생성합니다.
	 * PBEParameterSpec 타입의 매개변수는 그대로 알고리즘 매개변수로 설정되고,
	 * PBEGenParameterSpec 타입의 매개변수로는 알고리즘 매개변수를 생성합니다.
	 * 
	 * @param opmode JCE에서 정의된 암호화 및 복호화 모드.
	 * @param key 패스워드를 포함하는 PBE 키.
	 * @param params PBEParameterSpec 또는 PBEGenParameterSpec 매개변수 스펙. 
	 * @param random 매개변수가 null일 때 매개변수 생성에 사용되는 <code>SecureRandom</code> 인스턴스.
	 */
	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, 
			SecureRandom random) throws InvalidKeyException, 
			InvalidAlgorithmParameterException {

		if(params==null) {
			engineInit(opmode, key, random);
		} else if(params instanceof PBEParameterSpec) {
			try {
				// a new object, so the parameters handed out for an earlier message keep their values
				algParams = AlgorithmParameters.getInstance("PBE", "JLOCK");
				algParams.init(params);
			} catch(Exception ipse) {
				throw new InvalidAlgorithmParameterException("알고리즘 매개변수 설정 오류.");
			}
		} else if(params instanceof PBEGenParameterSpec) {
			try {
				AlgorithmParameterGenerator paramGen = 
					AlgorithmParameterGenerator.getInstance("PBE", "JLOCK");
				paramGen.init(params);
				algParams = paramGen.generateParameters();
			} catch(Exception ee) {
				throw new InvalidAlgorithmParameterException("알고리즘 매개변수 설정 오류.");
			}
		} else {
			throw new InvalidAlgorithmParameterException("매개변수는 PBEParameterSpec"
					+" 또는 PBEGenParameterSpec의 인스턴스가 되어야 합니다.");
		}
		initCipher(opmode, key);
	}
	

	private void initCipher(int opmode, Key key) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		if(key==null || !key.getAlgorithm().equals("PBE") 
				|| !key.getFormat().equals("RAW")) {
			throw new InvalidKeyException("RAW 포맷의 PBEKey 타입이 되어야 합니다.");
		}
			
		byte[] keyBytes = key.getEncoded();
		byte[] salt;
		int iterationCount;
		try {
			PBEParameterSpec pbeParameterSpec = (PBEParameterSpec)
				algParams.getParameterSpec(PBEParameterSpec.class);
			salt = pbeParameterSpec.getSalt();
			iterationCount = pbeParameterSpec.getIterationCount();
		} catch(InvalidParameterSpecException ipse) {
			throw new InvalidAlgorithmParameterException(ipse.getMessage());
		}
		
		if(salt.length<8) {
			throw new InvalidAlgorithmParameterException("첨가문은 8 바이트 길이가 되어야 합니다.");
		}
		// 패스워드 뒤에 솔트를 붙이고 SHA-1로 반복 해시하여 키를 만든다.
		byte[] pwAndSalt = new byte[keyBytes.length + salt.length];
		System.arraycopy(keyBytes, 0, pwAndSalt, 0, keyBytes.length);
		System.arraycopy(salt, 0, pwAndSalt, keyBytes.length, salt.length);
		
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1", "JLOCK");
		} catch (NoSuchAlgorithmException ne) {
			throw new InvalidKeyException(ne.toString());
		} catch (NoSuchProviderException nule) {
			throw new InvalidKeyException(nule.toString());
		}
		
		for (int k=0; k<iterationCount; k++) {
			pwAndSalt = md.digest(pwAndSalt);
		}
		
		Key pbeKey = new RawSecretKey(pwAndSalt, 0, 16, "RAW");
		
		// 고정된 16 바이트 IV
		byte[] iv = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
				  0x38, 0x39, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35 };
		AlgorithmParameterSpec paramSpec = 
			new IvParameterSpec(iv, 0, 16);
		super.engineInit(opmode, pbeKey, paramSpec, null);
	}

}
