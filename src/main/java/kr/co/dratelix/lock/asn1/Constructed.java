package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/** 
 * ASN1 타입 형식 중 SEQUENCE, SET, 그리고 explicit tagging (혹은 IMPLICIT 
 * tagging 인 것을 가리키는 객체 형식)을 구현하는 클래스로, 내부에 여러 개의 
 * 원소들을 가지고 있으며 이들은 ASN1 클래스로 형변환되어져 있다. 내부 요소 
 * 객체의 추가는 addComponent() 메쏘드를 이용하도록 한다.
 * 
 * 기본 DER 포맷 디코딩:
 *   - 0 <= 길이 바이트 < 128:          길이 바이트 값이 총 contents 길이이다.
 *   - longer than 127 bytes:           뒤따르는 최대 4바이트가 길이값이다.
 *   - infinite-length fashion(0x80h):  0 바이트가 나올 때까지의 모든 요소들
 */  
public abstract class Constructed extends ASN1 {

  // 시작 배열 크기
  private static final int MAX_COUNT = 5;

  // 내부 요소 객체들이 삽입된다.
  ASN1[] contentData;

  // 컨텐츠 갯수
  int    contentCount;

  {
    contentData  = new ASN1[MAX_COUNT];
  }

  /**
   * 요소 객체를 끝에 추가한다.
   */
  public void addComponent( ASN1 value ) {
    addComponent( value, contentCount);
    constructedFlag = true;
  }
  
  public synchronized void addComponent( ASN1 value, int index ) {
    if ( contentCount >= contentData.length ) {
      ASN1[] tmp = contentData;

      // Double the size of the array
      contentData = new ASN1[ tmp.length << 1 ];
      System.arraycopy( tmp, 0, contentData, 0, tmp.length );
    }

    if ( index != contentCount )
      System.arraycopy( contentData, index, contentData, index + 1, 
                        contentCount - index );

    contentData[ index ] = value;
    contentCount++;
    constructedFlag = true;
  }

  /**
   * 구성요소의 갯수를 알아낸다.
   */
  public int countComponents() {
    return contentCount;
  }

  /**
   * 무한 길이 포맷일 경우는 0 바이트가 나올 때까지 자식 DER 객체를 읽어 추가하고
   * 종료 마커의 두 번째 바이트를 확인한다. 그 외에는 주어진 길이만큼 자식 객체를
   * 읽어 추가한다.
   */  
  protected void decode( InputStream in, int size ) 
      throws IOException, ASN1Exception {
    int[]  sizeHolder = new int[1];
    constructedFlag = true;

    if ( size < 0 ) {
      //------------------- 무한-길이 포맷 디코딩 -------------------//
      indefiniteFlag = true;
      int code;

      while ( ( code = in.read() ) != 0 ) {
        // Rollback and read again...
        ((DERDecodeInputStream)in).unread(code);
        addComponent(DERCoder.read( in, sizeHolder ));
      }

      if ( in.read() != 0 )
        throw new ASN1Exception("DER 복호화: 무한(indefinite) 길이의 "
                          + "두 번째 바이트가 0이 아닙니다." );
    }

    // Loop as long as there's anything to decode.
    for( int i = 0; i < size; i += sizeHolder[0] )
      addComponent(DERCoder.read( in, sizeHolder ));
  }

  /**
   * 구성요소들을 인코딩한다.
   */
  protected void encode( OutputStream out ) throws IOException {

    if ( streamMode ) {
      // 단일 컨텐츠 스트림 방식으로 인코딩
      for( int i=0; i < contentCount; i++ )
        DERCoder.encodeTo( contentData[i], out, false);
    } else {
      // 역순으로 인코딩
      for( int i = contentCount - 1; i >= 0; i-- )
        DERCoder.writeEncodedTo( contentData[i], out );
    }
  } 
  
  /**
   * 주어진 인덱스의 구성요소를 얻는다.
   */
  public ASN1 getComponentAt( int index ) { 
    if ( index > contentCount ) 
      throw new ArrayIndexOutOfBoundsException();
    return contentData[index];
  }

  public synchronized Enumeration getComponents() {
    return new MultipleArray( contentData, contentCount );
  }

  public Object getValue() {
    return contentData;
  }

  /**
   * 주어진 인덱스의 구성요소를 제거하고 뒤의 요소들을 앞으로 당긴다.
   * 배열의 크기는 변화 없다.
   */
  public synchronized void removeComponent( int index ) {
    if ( index >= contentCount )  
      throw new ArrayIndexOutOfBoundsException();
    contentData[index] = null;
    if(contentCount - index - 1 > 0)
      System.arraycopy( contentData, index + 1, contentData, index, 
                        contentCount - index - 1 );
    contentCount--;
    contentData[contentCount] = null;
  }

  /**
   * value와 같은 첫 번째 객체를 contentData 배열로 부터 제거한다.
   */
  public synchronized void removeComponent( ASN1 value ) {
    for( int i=0; i < contentCount; i++ ) {
      if ( value.equals(contentData[i]) ) {
        removeComponent(i);
        return;
      }
    }
    return;
  }

  public void setComponent( int index, ASN1 value ) {
    if ( index > contentCount ) 
      throw new ArrayIndexOutOfBoundsException();
    contentData[index] = value;
    constructedFlag    = true;
  }

  public void setValue( Object value ) {
    contentData = (ASN1[])value;
    contentCount = contentData.length;
    constructedFlag    = true;
  }

}
