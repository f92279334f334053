package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.DERInputStream;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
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
public class EncryptedDataStream implements ContentStream {
	/** 버전 */
	int version;

	/** 메시지의 래퍼 데이터 */
	private EncryptedContentInfoStream encContInfo;

	/**
	 * 인수를 받지 않는 기본 생성자.
	 */
	protected EncryptedDataStream() {
	}

	/**
	 * 암호화 데이터 입력 스트림을 읽어 객체를 설정한다.
	 * 
	 * @param is 객체에 정의된 암호화 내용을 가진 DER 형식의 인코딩 스트림
	 * @exception IOException IO 관련 오류가 발생하면 던진다.
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	public EncryptedDataStream(InputStream is) throws IOException, PKCSException {
		this.decode(is);
	}

	/**
	 * 인수로 받은 암호화된 내용 정보로 객체를 설정한다.
	 * 
	 * @param encContent 암호화 내용 정보
	 */
	public EncryptedDataStream(EncryptedContentInfoStream encContent) {
		// version stays 0 unless decode sets it.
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

		// This enters the outer SEQUENCE. The version is read first, then
		// EncryptedContentInfoStream parses its own nested SEQUENCE from the same stream and keeps
		// the encrypted content as a stream.
		dis = dis.readSequence();
		this.version = dis.readInteger().intValue(); // 버전
		/* 래퍼 데이터 */
		this.encContInfo = new EncryptedContentInfoStream(dis);
	}

	/**
	 * 암호화된 내용 값을 리턴한다.
	 * 
	 * @return 암호화된 내용
	 */
	public Object getEncContentInfo() {
		return this.encContInfo;
	}

	public ObjectID getType() {
		// This type is fixed, and EncryptedData inherits the same value.
		return ObjectID.pkcs7_encryptedData;
	}

	/**
	 * 버전값을 리턴한다.
	 * 
	 * @return 버전값
	 */
	public int getVersion() {
		return this.version;
	}

	public ASN1 toASN1() throws PKCSException {
		// -1 means no new block size. EncryptedData overrides toASN1(int), so for that subclass
		// this call reaches its version.
		return this.toASN1(-1);
	}

	/**
	 * 블럭 단위 처리를 수행하여 ASN.1 객체를 리턴한다.
	 * 
	 * @return ASN1 ASN.1 포맷 객체
	 * @exception PKCSException PKCS 객체 관련 오류가 발생하면 던진다.
	 */
	protected ASN1 toASN1(int maxblocksize) throws PKCSException {

		// The block size persists on the content info, so after writeTo(os, n) a later writeTo(os)
		// still uses n.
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

	public String toString() {
		return this.toString(false);
	}

	public String toString(boolean detailed) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("버전: " + this.version + "\n");
		sbuf.append("암호화 내용 정보:\n");
		sbuf.append(this.encContInfo.toString());
		return sbuf.toString();
	}

	/*********************************************************************
	 * ContentStream interface 구현 *
	 *********************************************************************/

	/**
	 * 암호화 데이터를 주어진 스트림에 저장한다.
	 * 
	 * @param os 출력 스트림
	 * @exception IOException 입출력 관련 예외 발생시 던진다.
	 */
	public void writeTo(OutputStream os) throws IOException {
		try {
			DERCoder.encodeTo(this.toASN1(), os);
		} catch (PKCSException pe) {
			// writeTo declares only IOException, so a PKCSException is converted and keeps only
			// its toString() text.
			IOException ne = new IOException(pe.toString());
			throw ne;
		}
	}

	/**
	 * 암호화 데이터를 주어진 스트림에 저장한다.
	 * 
	 * @param os 출력 스트림
	 * @param maxblock 블록 단위 처리 방식 값
	 * @exception IOException 입출력 관련 예외 발생시 던진다.
	 */
	public void writeTo(OutputStream os, int maxblock) throws IOException {
		try {
			// A maxblock of 0 or less sets no new block size, and one set earlier still applies.
			DERCoder.encodeTo(this.toASN1(maxblock), os);
		} catch (PKCSException pe) {
			IOException ne = new IOException(pe.toString());
			throw ne;
		}
	}
}
