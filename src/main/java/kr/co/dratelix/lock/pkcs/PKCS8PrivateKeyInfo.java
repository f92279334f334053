package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Info;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.ASN1Type;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.Attribute;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.asn1.SET;
import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.KeyFactory;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.spec.InvalidKeySpecException;
import kr.co.dratelix.security.spec.PKCS8EncodedKeySpec;

/**
 * PKCS #8 비밀키 정보(PrivateKeyInfo)를 표현하는 추상 클래스.
 */
public abstract class PKCS8PrivateKeyInfo
       implements Serializable, PrivateKey, ASN1Structure {
        
	// 비밀키 정보를 표현할 때 사용하는 ASN1Info 객체
	private ASN1Info asn1PrivKeyInfo;

	/* PKCS #8 비밀키 정보의 구성 - 버전 번호, 개인키 알고리즘 식별자, 개인키 값 
	 * 아래에서 정의한 구성 요소 이외의 것은 반드시 속성 타입이 되어야 하기 때문에
	 * Attribute[] 타입만을 이용해서 정의함
	 */
	private int version;	// 정수형
	protected AlgorithmID privateKeyAlgorithm;
	private Attribute[] attributes;
	private Class attributeCls;
  
	/**
	 * Nothing is set here; asn1PrivKeyInfo stays null until createPrivateKeyInfo or one of the
	 * decode paths runs.
	 */
	protected PKCS8PrivateKeyInfo( ) { }
  
	/**
	 * Creates a new PKCS8PrivateKeyInfo object.
	 *
	 * @param privKeyInfo 비밀키 정보를 DER 인코딩한 바이트 배열
	 *
	 * @exception InvalidKeyException 유효한 비밀키 정보가 아닌 경우
	 */
	public PKCS8PrivateKeyInfo(byte[] privKeyInfo) throws InvalidKeyException {
		try {
			asn1PrivKeyInfo = new ASN1Info(privKeyInfo);
			parsePrivateKeyInfo();
		} catch (ASN1Exception ae) {
			throw new InvalidKeyException(
				"비밀키 정보가 없습니다: " + ae.toString()
			);
		}
	}
	
	/**
	 * 읽기 입력 스트림에 지원된 비밀키 정보(PrivateKeyInfo 구조체)를 DER 인코딩한 값을
	 * PKCS8PrivateKeyInfo 객체로 생성한다.
	 *
	 * @param privKeyInfo 비밀키 정보를 DER 인코딩한 값이 지원된 읽기 입력스트림
	 *
	 * @exception InvalidKeyException 입력스트림에 지원된 값이 유효한 비밀키 정보가 아닌 경우
	 * @exception java.io.IOException 입력스트림에 대한 정상적인 입력을 수행할 수 없는 경우
	 */
	public PKCS8PrivateKeyInfo(InputStream privKeyInfo)
			throws InvalidKeyException, java.io.IOException {
	
		try {
	  		asn1PrivKeyInfo = new ASN1Info(privKeyInfo);
	  		parsePrivateKeyInfo();
		} catch (ASN1Exception ae) {
			throw new InvalidKeyException(
					"비밀키 정보가 없습니다: " + ae.toString()
				);
		}
	}

	/**
	 * Creates a new PKCS8PrivateKeyInfo object.
	 *
	 * @param keyInfo 비밀키 정보를 표현하는 ASN1 객체
	 *
	 * @exception InvalidKeyException 유효한 비밀키 정보가 아닌 경우
	 */
	public PKCS8PrivateKeyInfo(ASN1 keyInfo) throws InvalidKeyException {
		try {
			asn1PrivKeyInfo = new ASN1Info(keyInfo);
			parsePrivateKeyInfo();
		} catch (ASN1Exception ae) {
			throw new InvalidKeyException(
				"비밀키 정보가 없습니다: " + ae.toString()
			);
		}
	}
  
	/**
	 * 속성 객체를 속성 배열의 끝에 추가한다.
	 *
	 * @param attr 추가할 속성 객체
	 */
	public void addAttribute(Attribute attr) {
		if (attributes == null) {
			attributes = new Attribute[1];
			attributes[0] = attr;
			return;
		}
		// The array grows by exactly one per call, so each addition copies all the existing
		// entries.
		Attribute[] temp = new Attribute[attributes.length + 1];
		System.arraycopy(attributes, 0, temp, 0, attributes.length);
		temp[attributes.length] = attr;
		attributes = temp;
	}
	
	/**
	 * PKCS #8 비밀키 정보를 생성한다.
	 */
	protected void createPrivateKeyInfo() {
		SEQUENCE privKeyInfo = null;
		try {
			privKeyInfo = new SEQUENCE();
			privKeyInfo.addComponent(new INTEGER(version));
			privKeyInfo.addComponent(privateKeyAlgorithm.toASN1());
			privKeyInfo.addComponent(new OctetString(encode()));
			// A null array leaves out the [0] field entirely, but an empty non-null array still
			// writes an empty [0] set.
			if (attributes != null) {
				// SET OF Attribute타입에 대한 태그값은 0을 취한다
				privKeyInfo.addComponent(
					new ConSpec(0, new SET(attributes), true)
				);
			}
			asn1PrivKeyInfo = new ASN1Info(privKeyInfo);
		} catch (ASN1Exception ae) {
			// 부호화 과정에서는 예외가 발생할 경우가 없다
			throw new JlockErrorException("부호화 오류 발생!");
		}
	}
	
	/**
	 * 이미 부호화된 개인키를 복호화한다.
	 *
	 * @param privateKey DER로 부호화된 개인키 정보
	 *
	 * @exception InvalidKeyException 유효한 개인키 정보가 아닌 경우
	 */
	protected abstract void decode(byte[] privateKey)
			throws InvalidKeyException;
  
  
	/**
	 * ASN1 객체로 표현된 비밀키 정보를 분석하여 이 객체에 설정한다.
	 *
	 * @param asn1 비밀키 정보를 표현하는 ASN1 객체
	 *
	 * @exception ASN1Exception 비밀키 정보를 분석할 수 없는 경우
	 */
	public void decode(ASN1 asn1) throws ASN1Exception {
		asn1PrivKeyInfo = new ASN1Info(asn1);
		try {
			parsePrivateKeyInfo();
		} catch (InvalidKeyException ike) {
			// The key error is converted because the ASN1Structure contract only allows
			// ASN1Exception.
			throw new ASN1Exception(ike.toString());
		}
	}
	
  
	/**
	 * 개인키 값을 DER 인코딩한 바이트 배열을 반환한다.
	 */
	protected abstract byte[] encode();
  
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof kr.co.dratelix.security.PrivateKey)) {
			return false;
		}
		// The comparison uses full encodings, so the version and attributes count as well as the
		// key. It also rebuilds this object's cached structure as a side effect.
		return BlockUtil.equals(getEncoded(),( (kr.co.dratelix.security.PrivateKey)obj).getEncoded( ));
	}
	
	/* (non-Javadoc)
	 * @see kr.co.dratelix.security.PrivateKey#getAlgorithm()
	 */
	public abstract String getAlgorithm();
	
	/**
	 * 속성 배열을 반환한다.
	 *
	 * @return 속성 배열, 없으면 null
	 */
	public Attribute[] getAttributes() { return attributes; }
	
	
	/* (non-Javadoc)
	 * @see kr.co.dratelix.security.PrivateKey#getEncoded()
	 */
	public byte[] getEncoded() {
		// 부호화
		createPrivateKeyInfo();
		// 부호화된 값을 바이트 배열로 변환하여 반환
		return asn1PrivKeyInfo.toByteArray();
	}

	/* (non-Javadoc)
	 * @see kr.co.dratelix.security.PrivateKey#getFormat()
	 */
	public String getFormat() { return "PKCS#8";	}
	
	/**
	 * DER 인코딩된 값인 바이트 배열을 받아 PrivateKey 객체를 리턴한다.
	 * 특정 키 알고리즘(예를 들어 DSA, RSA, KCDSA 등)의 PrivateKey객체가 필요할 경우
	 * 그 알고리즘의 키 팩토리를 이용해야 한다. 이 메소드는 복호화된 키 정보로
	 * 어떤 알고리즘의 비밀키 객체를 생성해야 하는지를 대신해 줌으로써
	 * 키 팩토리를 이용하는 번거로움을 해결해 준다.
	 *
	 * @param privateKeyInfo 비밀키 정보를 DER 인코딩한 바이트 배열
	 *
	 * @return 알고리즘이 제대로 지정된 비밀키 객체
	 *
	 * @exception InvalidKeyException privateKeyInfo에 대해 정상적인 파싱을
	 * 					수행할 수 없는 경우
	 */
	public static PrivateKey getPrivateKey(byte[] privateKeyInfo)
				throws InvalidKeyException {
		try {
			// Any DER error becomes InvalidKeyException with a fixed message, and the cause is
			// dropped.
			return getPrivateKey(DERCoder.decode(privateKeyInfo));
		} catch (ASN1Exception ae) {
			throw new InvalidKeyException("비밀키 정보를 파싱할 수 없습니다.");
		}
	}

	/**
	 * DER 인코딩된 값인 ASN1 객체를 받아 PrivateKey 객체를 리턴한다.
	 * 특정 키 알고리즘(예를 들어 DSA, RSA, KCDSA 등)의 PrivateKey객체가 필요할 경우
	 * 그 알고리즘의 키 팩토리를 이용해야 한다. 이 메소드는 복호화된 키 정보로
	 * 어떤 알고리즘의 비밀키 객체를 생성해야 하는지를 대신해 줌으로써
	 * 키 팩토리를 이용하는 번거로움을 해결해 준다.
	 *
	 * @param privateKeyInfo DER 인코딩된 비밀키 ASN1 객체
	 *
	 * @return 알고리즘이 제대로 지정된 비밀키 객체
	 *
	 * @exception InvalidKeyException privateKeyInfo에 대해 정상적인 파싱을
	 * 					수행할 수 없는 경우
	 */
	public static PrivateKey getPrivateKey(ASN1 privateKeyInfo)
			throws InvalidKeyException {
		AlgorithmID algId = null;
		try {
			// The whole structure is re-encoded for the key spec; only component 1, the algorithm
			// identifier, is used to choose the JLOCK key factory.
			PKCS8EncodedKeySpec keySpec = 
				new PKCS8EncodedKeySpec(DERCoder.encode(privateKeyInfo));
			algId = new AlgorithmID(privateKeyInfo.getComponentAt(1));
			KeyFactory factory = KeyFactory.getInstance(
					algId.getImplementationName(), "JLOCK"
				);
			return factory.generatePrivate(keySpec);
		} catch (NoSuchAlgorithmException e1) {
			// algId is always set here, because only getInstance throws this exception and it runs
			// after algId is assigned.
			throw new InvalidKeyException(
					algId.getName() + " 공개키 알고리즘의 구현이 없습니다."
				);
		} catch (NoSuchProviderException e2) {
			throw new InvalidKeyException(
					algId.getName() + "에 대한 J/LOCK 제공자가 없습니다."
					);
		} catch (InvalidKeySpecException e3) {
			throw new InvalidKeyException("비밀키 정보를 파싱할 수 없습니다.");
		} catch (ASN1Exception e4) {
			throw new InvalidKeyException("비밀키 정보를 파싱할 수 없습니다.");
		}
	}

	/**
	 * asn1PrivKeyInfo에 담긴 비밀키 정보를 분석하여 각 구성 요소를 설정한다.
	 *
	 * @exception InvalidKeyException 비밀키 정보를 분석할 수 없는 경우
	 */
	private void parsePrivateKeyInfo( ) throws InvalidKeyException {
		try {
	  		// PKCS #8 비밀키 정보에 대하여 첫 번째 구성요소에 해당하는 INTEGER 타입값을 구함
	  		version = ((BigInteger)asn1PrivKeyInfo.getComponentAt(0) 
	  				.getValue()).intValue();
	  		//	알고리즘 식별자를 분석
	  		privateKeyAlgorithm = new AlgorithmID(
	  				asn1PrivKeyInfo.getComponentAt(1)
	  			);
	  		// 비밀키 정보 바이트 배열을 꺼낸 후 비밀키 부분을 복호화
	  		byte[] privateKey = 
	  			(byte[])asn1PrivKeyInfo.getComponentAt(2).getValue();
	  		// The subclass hook decodes the algorithm-specific key from the OCTET STRING contents;
	  		// it runs before the optional attributes are read, so a bad key fails the whole parse.
	  		decode(privateKey);
	  		
	  		// 네 번째 요소 - 속성 타입값이 있는 경우
	  		if (asn1PrivKeyInfo.countComponents( ) > 3) {
	  			ASN1 serialNumber = asn1PrivKeyInfo.getComponentAt(3);
	  			// ConSpec 타입을 모조리 SEQUENCE 타입으로 변경
	  			((ConSpec)serialNumber).setImplicitTag(ASN1Type.Sequence);
	  			int tagNumber = serialNumber.getAsn1Type().getTagNumber( );
	  			if (tagNumber != 0) {
	  				// This exception is caught below and rethrown as InvalidKeyException, like
	  				// every other parse failure.
	  				throw new PKCSException(
	  					tagNumber + "는 알 수 없는 ConSpec 태그입니다."
	  				);
	  			}
	  			ASN1 cons = (ASN1)serialNumber.getValue();
	  			this.attributes = (Attribute[])SEQUENCE.parse(cons, Attribute.class);
	  		}
		} catch (Exception e) {
			throw new InvalidKeyException("비밀키 정보가 없습니다: " + e.toString());
		}
	}
	
	/**
	 * 객체를 스트림에 직렬화할 때 사용되는 메소드이다. readObject가 읽는 DER 구조를 쓴다.
	 *
	 * @param oos 비밀키 정보를 쓸 객체 출력 스트림
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.write(asn1PrivKeyInfo.toByteArray());
	}

	/**
	 * 스트림 객체로부터 객체를 복구시킬 때 사용되는 메소드이다.
	 * 이 메소드는 Java 객체 직렬 규약 명세를 준수하고 있어야 하므로
	 * 접근 제어자는 private으로 해야 한다.
	 *
	 * @param ois 비밀키 정보를 읽을 객체 입력 스트림
	 *
	 * @exception IOException 비밀키 정보를 복구할 수 없는 경우
	 */
	private void readObject(ObjectInputStream ois) throws IOException {
		try {
			// The state is restored by reading one DER structure from the stream and parsing it
			// again, so every parsed field is rebuilt from it.
			asn1PrivKeyInfo = new ASN1Info(ois);
			parsePrivateKeyInfo();
		} catch (ASN1Exception asne) {
			throw new java.io.IOException(
					"비밀키 정보를 복구할 수 없습니다: " + asne.toString( )
				);
		} catch (InvalidKeyException ike) {
			throw new java.io.IOException(
					"비밀키 정보를 복구할 수 없습니다: " + ike.toString( )
				);
		}
	}
	
	/**
	 * 속성 배열을 설정한다.
	 *
	 * @param attr 설정할 속성 배열
	 */
	public void setAttributes(Attribute[] attr) {	this.attributes = attr;	}

	/* (non-Javadoc)
	 * @see kr.co.dratelix.lock.asn1.ASN1Structure#toASN1()
	 */
	public ASN1 toASN1() {
		return asn1PrivKeyInfo.toASN1();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("현재 비밀키 정보는 ");
		buf.append(
				privateKeyAlgorithm.getName() + " 키를 포함하고 있습니다."
			);
		return buf.toString();
	}
  
	/* (non-Javadoc)
	 * @see kr.co.dratelix.lock.asn1.ASN1Structure#writeTo(java.io.OutputStream)
	 */
	public void writeTo(OutputStream os)  throws IOException {
		// ASN1Info 객체가 가진 데이터를 스트림에 작성한다
		asn1PrivKeyInfo.writeTo(os);
	}
}
