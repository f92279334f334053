package kr.co.dratelix.lock.x509;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ObjectID;

/**
 *  <code>UnknownExtension</code>은
 *  구현되지 않은 Extension을 다루기 위해 쓰인다.
 *  System이 다루지 못하는 Extension은
 *  내용을 제대로 알 수가 없으므로 ASN.1 형식 그대로 보관한다.
 */
public class UnknownExtension extends X509BasicExtension{

	/**	Extension구별을 위한 Object Identifier */
	private ObjectID id = null;
	/**	알 수 없는 Extension을 ASN.1으로 가지고 있는 변수 */
	private ASN1 unknownExtension = null;


	/**
	 *  <code>UnknownExtension</code>을 생성한다.
	 *
	 * @param oid Extension의 Object Identifier
	 */
	public UnknownExtension(ObjectID oid){
		// The identifier is the only state set here. The ASN.1 content stays null until init is
		// called, so toString needs init first.
		this.id = oid;
	}

	/**
	 * 구현되지 않은 Extension의 이름(OID 문자열)을 반환한다.
	 */
	public String getName(){
		// This overrides the base getName, which uses getOID().getName(). Here the string from
		// getID() is returned instead.
		return id.getID();
	}

	/**
	 * 아직 구현하지 않은 Extension의 ID를 반환한다.
	 */
	public ObjectID getOID(){
		return this.id;
	}
	/**
	 * hashcode 값을 반환한다.
	 */
	public int hashCode(){
		return id.hashCode();
	}
	/**
	 * ASN.1 포맷으로 이루어지고, 아직 구현하지 않는
	 * Extension을 초기화시킨다.
	 */
	public void init(ASN1 asn1){
		// The structure is kept as given and handed back unchanged by toASN1.
		this.unknownExtension = asn1;
	}


	/** 미지원 Extension의 ASN.1 포맷을 반환한다. */
	public ASN1 toASN1(){
		return this.unknownExtension;
	}
	/**	Extension의 ID와 ASN.1 내용을 문자열로 반환한다. */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("알 수 없는 확장형:     ");
		sb.append(id+"\n");
		sb.append(unknownExtension.toString());
		sb.append("\n");
		return sb.toString();
	}
}
