package kr.co.dratelix.lock.asn1;

import kr.co.dratelix.lock.util.JlockErrorException;

/**
 * <p>
 * 제목: 디지털 인증서 분배 지점 확장<br>
 * 설명: 디지털 인증서 분배 지점은 디지털 인증서의 CRL 분배 지점과 관련한 특징을 정의한다.
 * </p>
 */
public class DistributionPoint {
	private ASN1Structure dpName; //일반명 또는 CA 의 고유명을 저장한다.
	private int reasonFlags;      //디지털 인증서의 비활성 메커니즘에 대한 정보를 저장한다.
	private GeneralNames crlIssuer; //CRL 을 발급한 발급자의 공개키를 확보할 수 있는 일반명을 저장한다.

	/**
	 * Marks reasons as absent. toASN1 leaves the field out only for -1, and toString prints flags
	 * only when the value is greater than 0.
	 */
	private static final int NOT_SET = -1;   //설정되지 않았음을 의미하는 값
	/**
	 * Each value is one bit: bit n is the n-th bit of the reasons BitString, so unused is bit 0
	 * and certificateHold is bit 6.
	 */
	public static int unused = 1;            //이용되지 않음(비트단위 플래그값)
	public static int keyCompromise = 2;     //키 유출(비트단위 플래그값)
	public static int cACompromise = 4;      //CA 유출(비트단위 플래그값)
	public static int affiliationChanged = 8;//소속 변경(비트단위 플래그값)
	public static int superseded = 16;       //대체(비트단위 플래그값)
	public static int cessationOfOperation = 32;//운영 중지(비트단위 플래그값)
	public static int certificateHold = 64;  //인증서 발급 중지(비트단위 플래그값)

	/**
	 * 디폴트 생성자
	 */
	public DistributionPoint() {
		// Reasons start absent so toASN1 leaves them out until they are set.
		reasonFlags = NOT_SET; //초기값 설정
	}

	/**
	 * ASN.1 기반 생성자
	 *
	 * @param dPoint ASN.1 로 인코딩된 분배 지점
	 * @throws ASN1Exception 파라미터가 ASN.1 인코딩이 아니면서 분배 지점정보가 아닌경우
	 */
	public DistributionPoint(ASN1 dPoint) throws ASN1Exception {

		//유형이 Sequence 가 아닌경우
		if(!dPoint.instanceOf(ASN1Type.Sequence)) throw new ASN1Exception("DistributionPoint\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");

		reasonFlags = NOT_SET; //이유 필드가 없으면 설정되지 않은 값으로 남는다.

		// Order is not checked. A repeated tag overwrites the earlier value, and tags other than 0
		// to 2 are silently skipped.
		for(int i=0; i<dPoint.countComponents(); i++) { //SEQUENCE 의 컴포넌트들을 순회하며

			ASN1 component = dPoint.getComponentAt(i); //i 번째 컴포넌트를 얻어온다.

			//컴포넌트 타입이 ConSpec 가 아닌경우
			if(!component.instanceOf(ASN1Type.ConSpec))
				throw new ASN1Exception("DistributionPoint\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");

			//적절한 작업을 처리한다.
			switch(component.getAsn1Type().TagNo) {
				case 0:

					ASN1 asn1DP = (ASN1)component.getValue();

					// Inner tag 0 means fullName and 1 means nameRelativeToCRLIssuer. Any other
					// tag throws JlockErrorException, which is unchecked and is not an
					// ASN1Exception.
					if(asn1DP.getAsn1Type().TagNo == 0) //fullName 인 경우
						dpName = new GeneralNames((ASN1)asn1DP.getValue()); //일반명 설정
					else if(asn1DP.getAsn1Type().TagNo == 1) //nameRelativeToCRLIssuer 인 경우
						dpName = new RDN((ASN1)asn1DP.getValue());           //고유명 설정
					else throw new JlockErrorException("\uc54c \uc218 \uc5c6\ub294 DistributionPointName \ud0c0\uc785\uc785\ub2c8\ub2e4.");

					break;

				case 1:

					BitString reasons = (BitString)component.getValue(); //이유 플래그 획득
					// Reversing makes the string's first bit the least significant, so it matches
					// the flag constants: "0100001" reverses to "1000010" = 66 = keyCompromise |
					// certificateHold. An empty bit string makes parseInt throw
					// NumberFormatException.
					StringBuffer reasonString = new StringBuffer(reasons.getBinaryString()).reverse();
					reasonFlags = Integer.parseInt(reasonString.toString(), 2); //이유 플래그 설정
					break;

				case 2:

					crlIssuer = new GeneralNames((ASN1)component.getValue()); //CRL 발급자 설정
					break;

			}
		}

	}

	/**
	 * 분배지점명을 설정하기 위한 생성자
	 *
	 * @param dPointName 분배지점명
	 */
	public DistributionPoint(ASN1Structure dPointName) throws IllegalArgumentException {

		reasonFlags = NOT_SET; //초기값 설정

		//분배지점명 설정
		setDistributionPointName(dPointName);
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	//	getXXX() methods
	//
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * CRL 발급자 설정값을 읽어온다.
	 *
	 * @return CRL 발급자 설정값, 없을 경우 null
	 */
	public GeneralNames getCrlIssuer() {
		return crlIssuer;
	}

	/**
	 * CRL 분배 지점명 설정값을 읽어온다.
	 *
	 * @return CRL 분배 지점명 설정값
	 */
	public ASN1Structure getDistributionPointName() {
		return dpName;
	}

	/**
	 * 폐지 이유 설정값을 읽어온다.
	 *
	 * @return 폐지 이유 설정값
	 */
	public int getReasons() {
		return reasonFlags;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	//	setXXX() methods
	//
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * CRL 발급자를 설정한다. 현재는 아무 동작도 하지 않는다.
	 *
	 * @param cRLIssuer CRL 발급자
	 */
	public void setCrlIssuer(GeneralNames cRLIssuer) {
	}

	/**
	 * CRL 분배지점명을 설정한다.
	 *
	 * @param dPointName 분배지점명
	 */
	public void setDistributionPointName(ASN1Structure dPointName) throws IllegalArgumentException {
		//GeneralNames 또는 RDN 이 아닌경우
		if(!(dPointName instanceof GeneralNames) && (!(dPointName instanceof RDN)))
			throw new IllegalArgumentException("GeneralNames\uc774\ub098 RDN\uc758 \uc778\uc2a4\ud134\uc2a4\ub9cc \ud5c8\uc6a9\ub429\ub2c8\ub2e4.");
		dpName = dPointName; //설정
	}

	/**
	 * 폐지 이유를 설정한다.
	 *
	 * @param reasons 폐지 이유
	 */
	public void setReasons(int reasons) {
		//이진 플래그값 설정
		reasonFlags = reasons;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	//	기타 메서드
	//
	////////////////////////////////////////////////////////////////////////////////


	/**
	 * ASN.1을 기반으로 인코딩된 DistributionPoint 데이터를 생성하여 반환한다.
	 *
	 * @return ASN.1을 기반으로 인코딩된 DistributionPoint 데이터
	 */
	public ASN1 toASN1() throws ASN1Exception {

		/*
		DistributionPoint		::=	SEQUENCE {
			distributionPoint          [0]     DistributionPointName OPTIONAL,
			reasons                    [1]     ReasonFlags OPTIONAL,
			cRLIssuer                  [2]     GeneralNames OPTIONAL }

		DistributionPointName ::= CHOICE {
			fullName                 [0]  GeneralNames,
			nameRelativeToCRLIssuer  [1]  RDN }
		*/

		SEQUENCE distributionPoint = new SEQUENCE(); //SEQUENCE 생성

		if(dpName != null) { //분배지점명 설정이 있다면

			int tag = -1; //DER 인코딩 태그값 설정,

			//분배지점명이 일반명인 경우
			if(dpName instanceof GeneralNames)
				tag = 0;  //일반명 태그값 설정

				//분배지점명이 RDN 인 경우
			else if(dpName instanceof RDN)
				tag = 1;    //분배지점명 태그값 설정

				//이외의 경우
			else throw new JlockErrorException("DistributionPointName\uc774 \uc54c \uc218 \uc5c6\ub294 \ud0c0\uc785\uc785\ub2c8\ub2e4.");

			//해당 태그값을 적용하여 DistributionPointName 에 대한 DER 인코딩값 획득
			//CHOICE 태그와 distributionPoint 태그가 함께 붙도록 ConSpec 을 두 번 감싼다.

			ConSpec distributionPointName = new ConSpec(tag, dpName.toASN1());
			// The inner tag selects the CHOICE and the outer [0] marks the distributionPoint
			// field, so an RDN name encodes as [0]{[1]{RDN}}.
			distributionPoint.addComponent(new ConSpec(0, distributionPointName));
		}

		if(reasonFlags != NOT_SET) { //폐지 이유 설정이 있다면

			//비트단위 값을 비트스트링형으로 획득
			StringBuffer reasonString = new StringBuffer(Integer.toBinaryString(reasonFlags));

			//순서를 역으로 전환
			reasonString.reverse();

			//폐지 이유 설정값 추가
			distributionPoint.addComponent(new ConSpec(1, new BitString(reasonString.toString())));
		}

		//CRL 발급자 설정값이 있다면
		if(crlIssuer != null)

			//CRL 발급자 설정값의 추가
			distributionPoint.addComponent(new ConSpec(2, crlIssuer.toASN1()));

		// Components are added in tag order 0, 1, 2, as the SEQUENCE schema requires. An object
		// with nothing set gives an empty SEQUENCE.
		return distributionPoint;
	}

	/**
	 * 디지털 인증서 배포지점에대한 문자열 표현을 반환한다.
	 *
	 * @return 디지털 인증서 배포지점에대한 문자열 표현
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();

		//배포지점명 설정이 있다면
		if(dpName != null) {

			sb.append("\ubc30\ud3ec \uc9c0\uc810: "); //머릿말

			//배포지점명에 대한 문자열 표현 + \n 설정
			sb.append(dpName.toString()+"\n");
		}

		//폐지 이유 플래그 설정이 있다면
		if(reasonFlags > 0) {

			sb.append("\uc774\uc720 \ud50c\ub798\uadf8: "); //머릿말

			//플래그값 & unused > 0 -> 미사용
			if((reasonFlags & unused) > 0) sb.append("\ubbf8\uc0ac\uc6a9 | ");

			//플래그값 & keyCompromise > 0 -> 키 손상
			if((reasonFlags & keyCompromise) > 0) sb.append("\ud0a4 \uc190\uc0c1 | ");

			//플래그값 & cACompromise > 0 -> CA 손상
			if((reasonFlags & cACompromise) > 0) sb.append("CA \uc190\uc0c1 | ");

			//플래그값 & affiliationChanged > 0 -> 소속 변경
			if((reasonFlags & affiliationChanged) > 0) sb.append("\uc18c\uc18d \ubcc0\uacbd | ");

			//플래그값 & superseded > 0 -> 대체
			if((reasonFlags & superseded) > 0) sb.append("\ub300\uccb4 | ");

			//플래그값 & cessationOfOperation > 0 -> 운영 중지
			if((reasonFlags & cessationOfOperation) > 0) sb.append("\uc6b4\uc601 \uc911\uc9c0 | ");

			//플래그값 & certificateHold > 0 -> 발급 지연
			if((reasonFlags & certificateHold) > 0) sb.append("\ubc1c\uae09 \uc9c0\uc5f0 | ");

			//마지막 | 제거 기법
			sb.setLength(sb.length() - 3);
			sb.append("\n");
		}

		if(crlIssuer != null) { //CRL 발급자 설정이 있다면

			sb.append("CRL \ubc1c\uae09\uc790:\n");                         //머릿말
			sb.append(crlIssuer.toString()+"\n"); //문자열 표현 설정
		}

		//\n 제거 (설정된 값이 없으면 빈 문자열)
		if(sb.length() > 0)
			sb.setLength(sb.length() - 1);

		// With nothing set this is an empty string; otherwise the last newline has been removed.
		return sb.toString();
	}
}
