package kr.co.dratelix.lock.pkcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.SEQUENCE;

/**
 * PKCS #7에 정의된 메시지의 암호화 데이터 구조를 정의한다.<br>
 * <pre>
 *    EncryptedData ::= SEQUENCE {
 *       version Version,
 *       encryptedContentInfo EncryptedContentInfo }
 * </pre>
 *
 */
public class EncryptedData extends EncryptedDataStream implements Content {
	/** 메시지의 래퍼 데이터 */
	private EncryptedContentInfo encContInfo;

	/**
	 * 인수를 받지 않는 기본 생성자.
	 */
	protected EncryptedData() {
	}

	/**
	 * 암호화 데이터 입력 스트림을 읽어 객체를 설정한다.
	 * 
	 * @param is 객체에 정의된 암호화 내용을 가진 DER 형식의 인코딩 스트림
	 * @exception IOException IO 관련 오류가 발생하면 던진다.
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	public EncryptedData(InputStream is) throws IOException, PKCSException {
		// This runs this class's decode. The superclass's EncryptedContentInfoStream field stays
		// null for this object's whole life, so the inherited toASN1(), toString() and writeTo
		// work only because they dispatch to the overrides here.
		this.decode(is);
	}

	/**
	 * 암호화 데이터 ASN.1 객체를 읽어 객체를 설정한다.
	 * 
	 * @param asn1 객체에 정의된 암호화 내용을 가진 ASN1
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	public EncryptedData(ASN1 asn1) throws PKCSException {
		this.decode(asn1);
	}

	/**
	 * 인수로 받은 암호화된 내용 정보로 객체를 설정한다.
	 * 
	 * @param encContent 암호화 내용 정보
	 */
	public EncryptedData(EncryptedContentInfo encContent) {
		this();
		// version is left at 0 in this case.
		this.encContInfo = encContent;
	}

	/**
	 * DER 인코딩된 입력 스트림을 읽어 객체를 설정한다.
	 * 
	 * @param is 객체에 정의된 암호화 내용을 가진 DER 형식의 인코딩 스트림
	 * @exception IOException IO 관련 오류가 발생하면 던진다.
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	public void decode(InputStream is) throws IOException, PKCSException {
		DERInputStream dis = null;

		if (is instanceof DERInputStream)
			dis = (DERInputStream) is;
		else
			dis = new DERInputStream(is);

		// This enters the outer SEQUENCE. The version comes first, and the content info is then
		// read from the rest of the same SEQUENCE.
		dis = dis.readSequence();
		this.version = dis.readInteger().intValue(); // 버전
		/* 래퍼 데이터 */
		this.encContInfo = new EncryptedContentInfo();
		this.encContInfo.decode(dis);
	}

	/**
	 * ASN.1 객체를 읽어 객체를 설정한다.
	 * 
	 * @param asn1 객체에 정의된 암호화 내용을 가진 ASN1
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	public void decode(ASN1 asn1) throws PKCSException {
		try {
			// This re-encodes to DER and parses the result, so both decode paths share one parser.
			// An IOException surfaces as PKCSException with the same message.
			this.decode(new ByteArrayInputStream(DERCoder.encode(asn1)));
		} catch (IOException ie) {
			throw new PKCSException(ie.getMessage());
		}
	}

	/**
	 * 암호화된 내용 값을 리턴한다.
	 * 
	 * @return 암호화된 내용
	 */
	public Object getEncContentInfo() {
		return this.encContInfo;
	}

	/**
	 * 객체를 인코딩 해준다.
	 * 
	 * @return 인코딩된 값
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	public byte[] getEncoded() throws PKCSException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DERCoder.encodeTo(this.toASN1(), baos);
			return baos.toByteArray();
		} catch (IOException ie) {
			throw new PKCSException(ie.getMessage());
		}
	}

	/**
	 * 블럭 단위 처리를 수행하여 ASN.1 객체를 리턴한다.
	 * 
	 * @param maxblocksize 블럭 단위
	 * @return ASN1 ASN.1 포맷 객체
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	protected ASN1 toASN1(int maxblocksize) throws PKCSException {
		// A non-positive size leaves any block size set earlier on the content info in place.
		if (maxblocksize > 0) {
			this.encContInfo.setBlockSize(maxblocksize);
		}
		SEQUENCE asn1EncData = new SEQUENCE(true);

		/* 버전 */
		asn1EncData.addComponent(new INTEGER(this.version));
		/* 암호화된 내용 정보 */
		asn1EncData.addComponent(this.encContInfo.toASN1());

		return asn1EncData;
	}

	public String toString(boolean detailed) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("버전: " + this.version + "\n");
		sbuf.append("암호화된 내용 정보:\n");
		sbuf.append(this.encContInfo.toString());
		return sbuf.toString();
	}
}
