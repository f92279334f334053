package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.CipherInputStream;
import kr.co.dratelix.javax.crypto.KeyGenerator;
import kr.co.dratelix.javax.crypto.NoSuchPaddingException;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 암호화된 내용 정보 중 암호화된 내용을 스트리밍 처리식으로 제어한다. InputStream 형식으로 값을 제어하고 스트리밍 처리한다. 본 클래스는 대용량의
 * 데이터 처리를 위한 기능을 제공한다.
 * 
 *
 */
public class EncryptedContentInfoStream {
	/** 블럭 단위 처리 */
	int bsize;
	/** 연산 모드 */
	int opmode = -1;
	/** 내용 암호화 알고리즘 */
	AlgorithmID contEncAlg;
	
	/** 내용 종류 */
	ObjectID contType;
	/** 내부 난수 생성기 */
	private static SecureRandom srand;
	/** 수행 엔진 */
	Cipher cipher;
	/** 입력 스트림 */
	InputStream inStream;

	/**
	 * 인수를 받지 않는 기본 생성자.
	 */
	protected EncryptedContentInfoStream() {
		// A bsize of -1 means no block size was set, so toASN1 reads the cipher stream 1024 bytes
		// at a time. opmode stays -1 until a constructor or decode sets 1 (encrypt) or 2
		// (decrypt).
		this.bsize = -1;
	}

	/**
	 * 암호화된 내용 정보 입력 스트림을 읽어 객체를 설정한다.
	 * 
	 * @param is 입력 스트림
	 * @exception IOException IO 관련 오류가 발생하면 던진다.
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	public EncryptedContentInfoStream(InputStream is) throws IOException, PKCSException {
		this();
		this.decode(is);
	}

	/**
	 * 내용 종류와 입력 스트림을 받아 객체를 설정한다.
	 * 
	 * @param type 내용 종류
	 * @param is 암호화할 스트림
	 */
	public EncryptedContentInfoStream(ObjectID type, InputStream is) {
		this();
		this.inStream = is;
		this.contType = type;
		this.opmode = 1; // 암호화 모드
	}

	/**
	 * 내용 종류와 내용 암호화 알고리즘을 받아 객체를 설정한다.
	 * 
	 * @param type 내용 종류
	 * @param encAlgorithm 내용 암호화 알고리즘
	 */
	public EncryptedContentInfoStream(ObjectID type, AlgorithmID encAlgorithm) {
		// This constructor leaves opmode at -1, so setupCipher(Key, ...) rejects the object.
		// setupCipher(AlgorithmID, ...) still works because it always sets up encryption.
		this();
		this.contType = type;
		this.contEncAlg = encAlgorithm;
	}

	/**
	 * DER 인코딩된 입력 스트림을 읽어 객체를 설정한다.
	 * 
	 * @param is 입력 스트림
	 * @exception IOException IO 관련 오류가 발생하면 던진다.
	 */
	protected void decode(InputStream is) throws IOException, PKCSException {
		// A decoded object decrypts: setupCipher(Key) later initialises the cipher with this mode.
		this.opmode = 2; // 복호화 모드
		DERInputStream dis = null;
		if (is instanceof DERInputStream)
			dis = ((DERInputStream) is).readSequence();
		else
			dis = new DERInputStream(is).readSequence();

		this.contType = dis.readOid(); // 내용 종류
		this.contEncAlg = new AlgorithmID(dis); // 알고리즘 식별자
		// The [0] encrypted content is optional. Without it inStream stays null and hasContent()
		// returns false.
		if (dis.nextTag() == -1) { // 암호화된 내용 선택 요소가 없음
			return;
		}
		int tag = dis.readConSpec(4);
		// Only context tag [0] is accepted, the same tag toASN1 writes.
		if (tag != 0) {
			throw new IOException("암호화 내용 파싱 오류!");
		}
		// The content is kept as a stream. getInputStream wraps it with the cipher once a
		// setupCipher call has run.
		this.inStream = dis.readOctetString(); // 암호화된 내용
	}

	/**
	 * 내용 암호화 알고리즘을 리턴한다
	 * 
	 * @return 내용 암호화 알고리즘
	 */
	public AlgorithmID getEncAlgorithm() {
		return this.contEncAlg;
	}

	/**
	 * 암호화된 값을 갖는 스트림을 설정된 암호 엔진으로 감싸 리턴한다.
	 * 
	 * @return 암호 엔진을 거치는 입력 스트림
	 */
	public InputStream getInputStream() {
		// Call a setupCipher method first; this wraps whatever cipher is set at call time.
		return new CipherInputStream(this.inStream, this.cipher);
	}

	/**
	 * 내용의 종류를 리턴한다.
	 * 
	 * @return 내용의 종류
	 */
	public ObjectID getType() {
		return this.contType;
	}

	/**
	 * 암호화 내용을 포함하고 있으면 true를, 그렇지 않으면 false를 리턴한다.
	 * 
	 * @return 암호화된 내용이 있는지의 여부
	 */
	public boolean hasContent() {
		return this.inStream != null;
	}

	/**
	 * 블럭 단위를 설정한다.
	 * 
	 * @param blocksize 블럭 크기
	 */
	public void setBlockSize(int blocksize) {
		this.bsize = blocksize;
	}

	/**
	 * 알고리즘 식별자에서 요구하는 대칭 키 알고리즘에 맞는 대칭 키를 생성하고, 이 키로 암호화 엔진을 초기화한다. 알고리즘 매개변수를
	 * 필요로 하는 경우 알고리즘 매개변수는 AlgorithmID 객체로부터 취하고, 그렇지 않을 경우는 임의로 생성한다.
	 * 
	 * @see kr.co.dratelix.javax.crypto.SecretKey
	 * @see kr.co.dratelix.security.SecureRandom
	 * @param encAlgorithm 내용 암호화 알고리즘
	 * @return 키 생성 성공시 사용하는 대칭키
	 * @exception NoSuchAlgorithmException 내부키 알고리즘 사용과 관련된 에러.
	 */
	public SecretKey setupCipher(AlgorithmID encAlgorithm) throws NoSuchAlgorithmException {
		KeyGenerator keygen = null;
		/* 내용 암호화에 사용할 대칭키를 생성한다. */
		String algorithmName = encAlgorithm.getImplementationName();
		// The implementation name must contain '/'. The part before the first '/' names the key
		// algorithm, e.g. "X/CBC/PKCS5Padding" gives "X". With no '/', indexOf returns -1 and
		// substring throws.
		int separator = algorithmName.indexOf('/');

		try {
			keygen = KeyGenerator.getInstance(algorithmName.substring(0, separator), "JLOCK");
		} catch (NoSuchProviderException ne) {
			throw new NoSuchAlgorithmException("J/LOCK 제공자가 지원되지 않습니다.");
		}

		// 내부 난수 생성기를 설정한다.
		if (EncryptedContentInfoStream.srand == null) {
			EncryptedContentInfoStream.srand = BaseSecureRandom.getDefault();
			EncryptedContentInfoStream.srand.setSeed(System.currentTimeMillis());
		}

		// 랜덤 인자를 사용하여 키 생성기를 초기화한다.
		keygen.init(EncryptedContentInfoStream.srand);
		// 키를 생성한다.
		SecretKey contKey = keygen.generateKey();

		try {
			// Passing null params lets the IV come from encAlgorithm's parameter or be generated
			// by the cipher.
			this.setupCipher(encAlgorithm, contKey, null);
			// 내부키 알고리즘을 초기화 한다.
		} catch (InvalidKeyException ie) {
			throw new JlockErrorException("내부 키에 문제가 있습니다.");
		} catch (InvalidAlgorithmParameterException ie) {
			throw new JlockErrorException("알고리즘 매개변수는 설정하지 않습니다.");
		}
		return contKey;
	}

	/**
	 * 알고리즘 식별자와 대칭키를 사용하여 블럭 암호화 알고리즘을 초기화 한다. 알고리즘 매개변수를 필요로 하는 경우
	 * 알고리즘 매개변수는 AlgorithmID 객체나 인수를 통해 취해진다. 그렇지 않을 경우는 임의로 생성한다.
	 * 
	 * @see kr.co.dratelix.security.Key
	 * @see kr.co.dratelix.security.spec.AlgorithmParameterSpec
	 * @see kr.co.dratelix.security.SecureRandom
	 * @param encAlgorithm 내용 암호화 알고리즘, aceKey 내용 데이터를 암호화 하기 위한 대칭키, params 알고리즘
	 *            매개변수
	 * @exception NoSuchAlgorithmException 내부키 알고리즘 사용과 관련된 에러.
	 * @exception InvalidKeyException 유효하지 않은 키
	 * @exception InvalidAlgorithmParameterException 잘못된 알고리즘 매개변수
	 */
	public void setupCipher(AlgorithmID encAlgorithm, Key aceKey, AlgorithmParameterSpec params)
			throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
		// This works on a copy, so an IV recorded here goes into contEncAlg and never into the
		// caller's encAlgorithm.
		contEncAlg = (AlgorithmID) encAlgorithm.clone();
		ASN1 pval = encAlgorithm.getParameter();
		// IV rules. Params given with no AlgorithmID parameter: the IV is recorded in contEncAlg,
		// but only for an IvParameterSpec. An AlgorithmID parameter with no params: that parameter
		// becomes the IV. Both given: params is used and the AlgorithmID parameter is kept as is.
		if (params != null && pval == null) {
			if (params instanceof IvParameterSpec) { // 내부키 알고리즘이 필요한 매개변수를 인수를 통해 취한다.
				IvParameterSpec iparm = (IvParameterSpec) params;
				pval = new OctetString(iparm.getIV());
				contEncAlg.setParameter(pval);
			}
		} else if (params == null && pval != null) {
			if (!(pval instanceof OctetString)) {
				throw new InvalidAlgorithmParameterException(
						"부적당한 AlgorithmID 매개변수 부호화: OctetString이 필요합니다.");
			}
			OctetString ostr = (OctetString) pval;
			byte[] octets = null;
			try {
				octets = ostr.toByteArray();
			} catch (IOException ie) {
			}
			// If the bytes cannot be read, params stays null and the cipher is initialised without
			// an IV spec.
			if (octets != null) {
				params = new IvParameterSpec(octets);
			}
		}

		try {
			if (EncryptedContentInfoStream.srand == null) {
				// 내부 난수 생성기를 설정한다.
				EncryptedContentInfoStream.srand = BaseSecureRandom.getDefault();
				EncryptedContentInfoStream.srand.setSeed(System.currentTimeMillis());
			}
			this.cipher = Cipher.getInstance(contEncAlg.getImplementationName(), "JLOCK");
			// Mode 1 is used whatever opmode holds, so this overload always sets up encryption.
			this.cipher.init(Cipher.ENCRYPT_MODE, aceKey, params, EncryptedContentInfoStream.srand);
		} catch (NoSuchProviderException ne) {
			throw new NoSuchAlgorithmException("J/LOCK 제공자가 지원되지 않습니다.");
		} catch (NoSuchPaddingException np) {
			throw new NoSuchAlgorithmException("패딩 스킴이 구현되지 않았습니다.");
		}
		// No IV has been recorded yet, so whatever the cipher generated is written into
		// contEncAlg, where setupCipher(Key) on the decoding side reads it. Full parameters are
		// preferred; the raw IV is the fallback.
		if (pval == null) {
			AlgorithmParameters cipherParams = this.cipher.getParameters();
			if (cipherParams != null) // 정보 버퍼에 새롭게 생성된 매개변수를 갱신한다.
			{
				contEncAlg.setParameters(cipherParams);
			} else {
				byte[] ivValue = this.cipher.getIV();
				if (ivValue != null) {
					contEncAlg.setParameter(new OctetString(ivValue));
				}
			}
		}
	}

	/**
	 * 키를 사용하여 블럭 암호화 알고리즘을 초기화 한다. 매개변수는 AlgorithmID 객체로부터 취하며, 얻을 수 없는 경우
	 * 예외를 던진다.
	 * 
	 * @see kr.co.dratelix.security.Key
	 * @param key 키
	 * @exception NoSuchAlgorithmException 내부키 알고리즘 사용과 관련된 에러.
	 * @exception InvalidKeyException 유효하지 않은 키
	 */
	public void setupCipher(Key key) throws NoSuchAlgorithmException, InvalidKeyException, PKCSException {
		IvParameterSpec iparm = null;
		try {
			ASN1 pval = contEncAlg.getParameter();
			// The parameter's value must be the raw IV bytes. A missing parameter, or a value of
			// any other type, ends up as PKCSException.
			iparm = new IvParameterSpec((byte[]) pval.getValue());
		} catch (Exception ie) {
			throw new PKCSException("알고리즘 매개변수를 얻을 수 없습니다.");
		}

		try {
			this.setupCipher(key, iparm);
		} catch (InvalidAlgorithmParameterException ie) {
			throw new PKCSException("잘못된 알고리즘 매개변수입니다.");
		}
	}

	/**
	 * 키 및 인수로서 알고리즘 매개변수를 사용하여 블럭 암호화 알고리즘을 초기화 한다.
	 * 
	 * @see kr.co.dratelix.security.Key
	 * @see kr.co.dratelix.security.spec.AlgorithmParameterSpec
	 * @param key 키
	 * @param params 알고리즘 매개변수
	 * @exception NoSuchAlgorithmException 내부키 알고리즘 사용과 관련된 에러.
	 * @exception InvalidKeyException 유효하지 않은 키
	 * @exception InvalidAlgorithmParameterException 잘못된 알고리즘 매개변수
	 */
	public void setupCipher(Key key, AlgorithmParameterSpec params) throws NoSuchAlgorithmException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		// opmode comes from the InputStream constructors (1, encrypt) or decode (2, decrypt). The
		// type-and-algorithm constructor leaves it unset.
		if (opmode == -1) {
			throw new JlockErrorException("객체가 암복호용으로 설정되지 않았습니다.");
		}
		try {
			this.cipher = Cipher.getInstance(contEncAlg.getImplementationName(), "JLOCK");
			this.cipher.init(opmode, key, params, null);
		} catch (NoSuchPaddingException np) {
			throw new NoSuchAlgorithmException("패딩 스킴이 구현되지 않았습니다.");
		} catch (NoSuchProviderException ne) {
			throw new NoSuchAlgorithmException("J/LOCK 제공자가 지원되지 않습니다.");
		}
	}

	/**
	 * 객체 상태에 기반하여 ASN1 객체로 변환한다.
	 * 
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 * @return asn1EncContInfo ASN.1 형식의 객체
	 */
	public ASN1 toASN1() throws PKCSException {
		SEQUENCE asn1EncContInfo = new SEQUENCE(true);
		/* 내용 종류 */
		asn1EncContInfo.addComponent(this.contType);
		/* 내용 알고리즘 */
		asn1EncContInfo.addComponent(this.contEncAlg.toASN1());

		/* 암호화된 내용 */
		OctetString asn1EncCont = null;
		// A positive bsize comes only from setBlockSize, e.g. through
		// EncryptedDataStream.writeTo(os, n).
		if (this.bsize > 0) // 개별 요소 각각에 부호화를 수행한다.
		{
			if (this.inStream != null) {
				// inStream is replaced by the cipher-wrapped stream, so the plaintext passes
				// through the cipher as the OCTET STRING is built. The cipher must already be set
				// up for encryption.
				this.inStream = new CipherInputStream(this.inStream, this.cipher, this.bsize);
			}
			asn1EncCont = new OctetString(this.inStream, this.bsize);
		} else {
			if (this.inStream != null) {
				this.inStream = new CipherInputStream(this.inStream, this.cipher, 1024);
			}
			asn1EncCont = new OctetString(this.inStream);
		}
		// Context tag [0] is the only tag decode accepts.
		asn1EncContInfo.addComponent(new ConSpec(0, asn1EncCont, true));

		return asn1EncContInfo;
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("내용 타입: " + this.contType.getName() + "\n");
		sbuf.append("내용 암호화 알고리즘: " + this.contEncAlg + "\n");
		return sbuf.toString();
	}

	/**
	 * 객체를 주어진 스트림에 저장한다.
	 * 
	 * @exception IOException 입출력 관련 예외 발생시 던진다.
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 * @param os 출력 스트림
	 */
	public void writeTo(OutputStream os) throws IOException, PKCSException {
		DERCoder.encodeTo(this.toASN1(), os);
	}
}
