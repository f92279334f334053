package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * ASN  타입의 추상 클래스이다.
 */
abstract public class ASN1 {

	/**
	 * Subclasses must set TYPE. toString() and the unsupported-operation messages dereference it.
	 */
	protected ASN1Type		TYPE;
	/**
	 * Grows by one slot per addNotifier call. Notifiers are called in the order they were added.
	 */
	private ASN1Notifier[]	notifier;
	boolean			    	streamMode;
	boolean					indefiniteFlag = false;
	boolean					constructedFlag = false;
	private int				notifierID;						

	/**
	* ASN1 생성자
	*/	
	public ASN1() {
		streamMode = false;
	}

	/**
	 * 현재 시퀀스 객체에 하위 ASN1객체를 추가 한다.
	 * 
	 * @param  component  ASN1객체
	 * @exception  ASN1Exception ASN1의 예외처리
	 */	
	public void addComponent(ASN1 component) throws ASN1Exception {
		throw new ASN1Exception(TYPE.getName()+"은(는) addComponent()를 지원하지 않습니다.");
	}
 
	/**
	 * ASN1 인코딩 정보를 전달 한다.
	 * 
	 * @param  encoder  ASN1레포트 이벤트
	 * @param  id  ASN1Notifier의 식별자용 아이디
	 */	
	public void addNotifier(ASN1Notifier encoder, int id)
	{
		// Only one id is kept: each call replaces it, and every notifier receives the latest id.
		notifierID = id;
		if(notifier==null) {
			notifier = new ASN1Notifier[] { encoder };
		} else {
			notifier = (ASN1Notifier[]) resizeArray(notifier, notifier.length+1);
			notifier[notifier.length-1] = encoder;
		}
	}

	/**
	 * 현재 시퀀스 객체에 하위ASN1객체의 개수를 반환한다.
	 * 
	 * @exception  ASN1Exception ASN1의 예외처리
	 * @return	int 하위 ASN1객체의 길이
	 */		
	public int countComponents() throws ASN1Exception {
		throw new ASN1Exception(TYPE.getName()+"은(는) countComponents()를 지원하지 않습니다.");
	}

	/**
	 * ASN1구조를 디코딩 한다.
	 * 
	 * @param  is input stream 
	 * @param	tag 각각의 데이터유형 
	 * @exception  ASN1Exception ASN1의 예외처리
	 * @exception  IOException IOException Input 데이터의 예외 처리
	 */		
	abstract protected void decode(InputStream is, int tag) throws ASN1Exception, IOException;

	/**
	 * ASN1구조를 인코딩 한다.
	 * 
	 * @param  os 출력 데이터 스트림
	 * @exception  IOException Output 데이터의 예외 처리
	 */			
	abstract protected void encode(OutputStream os) throws IOException;

    /**
     * ASN1구조를 인코딩하고 OutputStream으로 전달한다.
     * 
     * @param  os 출력 데이터 스트림
     * @param	 mode 스트림모드
     * @exception  IOException Outputstream의 예외처리   
     */			
	public void encodeTo(OutputStream os, boolean mode) throws IOException {
		// Notifiers run before encoding. An ASN1Exception from any of them stops the encode and is
		// rethrown as an IOException.
		if(notifier!=null) {
			try {
				for(int i=0;i<notifier.length;i++) {
					notifier[i].callNotified(this, notifierID);
				}
			} catch (ASN1Exception e) {
				throw new IOException("ASN1Notifier 오류 발생: "+e.toString());
			}
		}
		// Set before encode() so that the subclass encoding sees the requested mode.
		this.streamMode = mode;		
		encode(os);
	}
	
	/**
	 * 현재 객체의 ASN1Type 을 반환한다.
	 * 
	 * @return ASN1Type ASN1Type의 객치
	 */		
	public ASN1Type getAsn1Type()
	{
		return TYPE;
	}

	/**
	 * 현재 시퀀스 객체 하위 ASN1객체를 반환한다.
	 * 
	 * @param   index index Value
	 * @return ASN1 ASN1객체
	 * @exception  ASN1Exception ASN1의 예외처리
	 */		
	public ASN1 getComponentAt(int index) throws ASN1Exception {
		throw new ASN1Exception(TYPE.getName()+"은(는) getComponentAt(int)를 지원하지 않습니다.");
	}

	/**
	 * 현재 ASN1객체의 값을 반환한다.
	 * 
	 * @return Object ASN1객체의 데이터
	 */			
	abstract public Object getValue();
 
	/**
	 * 현재 객체가 주어진 ASN1Type 인지 반환한다.
	 * 
	 * @param type	ASN1Type 비교할 타입
	 * @return boolean 
	 */		
	public boolean instanceOf(ASN1Type type)
	{
		// ConSpec is matched by class. Every other type is matched by TYPE equality.
		if(type.equals(ASN1Type.ConSpec)){
			return this instanceof ConSpec;
		} else {
			return TYPE.equals(type);
		}
	}
	
	/**
	 * 현재 객체가 isConstructed 유형인지 반환한다.
	 * 
	 * @return boolean ConstructedFlag
	 */		
	public boolean isConstructed() {
		return constructedFlag;
	}
	
	/**
	 * 현재 객체가 isIndefinite 유형인지 반환한다.
	 * 
	 * @return boolean IndefiniteFlag
	 */		
	public boolean isIndefinite() {
		return indefiniteFlag;
	}
	
	/**
	 * 객체의 배열을 변경한다. 
	 * 
	 * @param array array가 allocated 되어진 객체 reallocate 할 객체 
	 * @param len 새 배열 길이
	 * @return Object Array화된 객체
	 */		
	private Object[] resizeArray(Object[] array, int len) {
		// Keeps the runtime component type so that the caller's cast to ASN1Notifier[] succeeds. A
		// shorter len truncates.
		Object[] objs = (Object[])
			Array.newInstance(array.getClass().getComponentType(), len);
		System.arraycopy(array, 0, objs, 0, Math.min(len, array.length));
		return objs;		
	}
	
	/**
	 * Indefinite 값을 저장한다. 
	 * 
	 * @param indefinite Indefinite 값
	 */
	public void setIndefinite(boolean indefinite) {
		this.indefiniteFlag = indefinite;
	}	
	
	/**
	 * ASN1 객체의 값을 저장한다. 
	 * 
	 * @param value 저장할 값
	 */
	abstract public void setValue(Object value);
	
	/**
	 * ASN1 객체를 String 타입으로 변경해준다.
	 * 
	 * @return String String화된 데이터
	 */	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(TYPE.getName());
		if(constructedFlag) {
			sb.append("<constructed>");
		}
		if(indefiniteFlag) {
			sb.append("<indefinite>");
		}
		// Ends with " = "; the value itself is not appended here.
		sb.append(" = ");
		return sb.toString();
	}
}
