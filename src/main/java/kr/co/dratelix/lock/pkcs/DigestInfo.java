package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.ASN1Structure;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.JlockUtil;

/**
 * 다이제스트 정보를 유지합니다.
 */
public class DigestInfo implements ASN1Structure {

	/**
	 * 해쉬 다이제스트 알고리즘 식별자입니다.
	 */
	private AlgorithmID digestAlgorithmID;

	/**
	 * 해쉬 다이제스트 값입니다.
	 */
	private byte[] digestValue;

	/**
	 * 생성자입니다.
	 * @param mdAlgo 해쉬 다이제스트 알고리즘
	 * @param digest 해쉬 다이제스트 값
	 */
	public DigestInfo(AlgorithmID mdAlgo, byte[] digest) {
		// Both references are kept as given, so later changes to the caller's array show up in
		// this object.
		digestAlgorithmID = mdAlgo;
		digestValue       = digest;
	}

	/**
	 * 주어진 ASN1 객체로부터 객체를 생성합니다.<br>
	 * 예를 들어, 외부로부터 DigestInfo 정보가 인코딩된 바이트 배열을 받았을 때
	 * 사용할 수 있습니다.
	 * @param asn1 DigestInfo의 ASN.1 표현
	 * @throws ASN1Exception
	 */
	public DigestInfo(ASN1 asn1) throws ASN1Exception {
		decode(asn1);
	}

	/**
	 * 다음의 ASN1 객체로부터 해쉬 다이제스트 알고리즘 식별자와 해쉬 다이제스트 값을 구합니다.
	 * DigestInfo ::= SEQUENCE {<br>
	 *   digestAlgorithm DigestAlgorithmIdentifier, --> 알고리즘 식별자를 의미<br>
	 *   digest Digest                              --> 해쉬 다이제스트 값을 의미<br>
	 * }
	 * @param asn1 DigestInfo의 ASN.1 표현
	 * @throws ASN1Exception
	 */
	public void decode(ASN1 asn1) throws ASN1Exception {
		try {
			// Component 0 is the algorithm and component 1 the digest octets. Any failure, such as
			// a missing component or a value that is not byte[], becomes ASN1Exception.
			// digestAlgorithmID may already be replaced when the digest step fails.
			digestAlgorithmID = new AlgorithmID(asn1.getComponentAt(0));
			digestValue       = (byte[])asn1.getComponentAt(1).getValue();
		} catch (Exception e) {
			throw new ASN1Exception(e.toString());
		}
	}
  
	/**
	 * 해쉬 다이제스트 값을 반환합니다.
	 */
	public byte[] getDigest() {
		return digestValue;
	}

	/**
	 * 해쉬 다이제스트 알고리즘 식별자를 반환합니다.
	 */
	public AlgorithmID getDigestAlgorithm() {
		return digestAlgorithmID;
	}

	/**
	 * 해쉬 다이제스트 정보를 SEQUENCE 구조의 ASN1 객체로 반환합니다.
	 */
	public ASN1 toASN1() {
		// digest info
		SEQUENCE asn1DigestInfo = new SEQUENCE();
		// The order must match decode: algorithm first, then digest.
		asn1DigestInfo.addComponent(digestAlgorithmID.toASN1());
		asn1DigestInfo.addComponent(new OctetString(digestValue));
		return asn1DigestInfo;
	}

	/**
	 * 해쉬 다이제스트 정보의 ASN.1 인코딩 바이트 배열을 반환합니다.
	 */
	public byte[] toByteArray() {
		return DERCoder.encode(toASN1());
	}

	/**
	 * @see #toString(boolean)
	 */
	public String toString() {
		return toString(false);
	}

	/**
	 * 해쉬 다이제스트 알고리즘 식별자와 해쉬 다이제스트 값의 문자열 표현을 반환합니다.
	 * @param verbosity 상세 여부
	 * @return 해쉬 다이제스트 알고리즘 식별자와 값의 문자열 표현
	 */
	public String toString(boolean verbosity) {
		StringBuffer sb = new StringBuffer();
    
		sb.append("다이제스트 알고리즘: " + digestAlgorithmID + "\n"); 

		// digestValue.length is read directly, so a null digest throws NullPointerException.
		sb.append("다이제스트: " + digestValue.length + " 바이트 [" + JlockUtil.toString(digestValue, 0, 5) + "...]\n");       
		return sb.toString();
	}
}
