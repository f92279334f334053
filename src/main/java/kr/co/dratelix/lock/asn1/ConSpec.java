package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.lock.util.JlockUtil;

/** 
 * <pre>
 * 이 클래스는 각 ASN1 타입 클래스 내부에서 생성과 참조가 이루어지는 객체로서,
 * 
 *   . 각 타입이 구조형일 경우의 EXPLICIT tagging
 *   . ANY, ANY DEFINED BY, 그리고 단순형(primitive)일 경우의 IMPLICIT tagging
 * 
 * 두가지 용도로 사용된다. "constructedFlag" 멤버변수는 구조형과 결합형(constructed)
 * 이라는 용어를 같은 의미로 놓고, 내부에서 각각에 대한 객체 생성과 파싱을 조건 분기
 * 하게 된다.
 * 
 * 결합형(constructed)일 경우의 파싱 방법은 기본 클래스(Constructed)의 디코딩 방법
 * 과 기본적으로 동일하다.
 * </pre>
 */  
public class ConSpec extends Constructed {

  // IMPLICIT or EXPLICIT tagging
  private boolean implicitFlag;

  // ANY, ANY DEFINED BY (implicit tagging 혹은 미지의 타입), 
  private byte[]  conSpecBytes;

  {
    TYPE = (ASN1Type)ASN1Type.ConSpec.clone();
    implicitFlag = false;
  }

  protected ConSpec() {
  }

  public ConSpec( int tagNumber, ASN1 component ) {
    this( tagNumber, component, false );
  }  

  /**
   * 1. 주어진 구성요소를 addComponent()로 추가하고 태그 번호를 세팅한다.
   * 2. Explicit tagging이면 구조형으로, implicit tagging이면 자신을 구성하는 타입의
   *    constructed flag 값으로 세팅한다.
   */
  public ConSpec( int tagNumber, ASN1 component, boolean implicit ) {
    this();
    addComponent( component );
    TYPE.TagNo   = tagNumber;
    implicitFlag = implicit;
    if ( ! implicitFlag )
      constructedFlag = true;
    else
      constructedFlag = component.constructedFlag;
    indefiniteFlag = component.indefiniteFlag;
  }
  
  protected void decode( InputStream in, int size ) 
      throws IOException, ASN1Exception {
    if ( constructedFlag ) {
      super.decode( in, size );
    } else {
      // Implicit, EXTERNAL, etc. ...
      conSpecBytes = readContent( in, size );
      implicitFlag = true;
    }
  }

  // 실제로 읽힌 데이터만큼만 버퍼를 늘려가며 size 바이트를 읽는다.
  private static byte[] readContent( InputStream in, int size ) 
      throws IOException {
    final int chunkSize = 8192;
    if ( size <= chunkSize ) {
      byte[] data = new byte[ size ];
      JlockUtil.fillArray( data, in );
      return data;
    }
    ByteArrayOutputStream buffer = new ByteArrayOutputStream( chunkSize );
    int remaining = size;
    while ( remaining > 0 ) {
      byte[] chunk = new byte[ Math.min( chunkSize, remaining ) ];
      JlockUtil.fillArray( chunk, in );
      buffer.write( chunk, 0, chunk.length );
      remaining -= chunk.length;
    }
    return buffer.toByteArray();
  }

  /**
   * 디코딩되지 않은 원시 바이트를 가지고 있으면 그대로 출력하고, 그렇지 않으면
   * 구성요소들을 인코딩한다.
   */
  protected void encode( OutputStream out ) throws IOException {
 
    if ( conSpecBytes != null ) {
      if ( constructedFlag )
        throw new JlockErrorException(
                      "구조형(Constructed)이며 그 값은 null이 아닙니다." );
      out.write( conSpecBytes );
      return;
    }

    if ( streamMode ) {
      // 단일 컨텐츠 스트림 방식으로 인코딩
      for(int i=0; i < contentCount; i++ )
        DERCoder.encodeTo( contentData[i], out, implicitFlag );
    } else {
      // 역순으로 인코딩
      for( int i = contentCount - 1; i >= 0; i-- )
        DERCoder.writeEncodedTo( contentData[i], out, implicitFlag );
    }
  } 
  
  public Object getValue() {
    if ( contentCount == 1 )
      return contentData[0];
    else if ( contentCount == 0 )
      return conSpecBytes;
    else
      return contentData;
  }

  /**
   * 객체가 implicit tagging 요소인 경우 true 리턴.
   */
  public boolean hasImplicit() {
    return implicitFlag;
  }

  /**
   * 1. implicit tagging 요소이고 conSpecBytes가 null이면 이미 세팅된 것이므로
   *    아무것도 하지 않는다.
   * 2. implicit tagging 요소이면 저장해 둔 바이트를 주어진 타입으로 디코딩하여
   *    구성요소로 추가한다.
   * 3. explicit tagging 요소이면 기존 구성요소들을 주어진 타입의 객체로 감싼다.
   */
  public void setImplicitTag( ASN1Type value ) throws ASN1Exception {
 
    // Evade redundant setting
    if ( implicitFlag && conSpecBytes == null ) return;

    ASN1 tag;
    try {
      tag = ASN1Type.create( value );
    } catch ( Exception e ) {
      throw new ASN1Exception( "타입의 인스턴스 생성 중 오류 발생!" );
    }

    if ( implicitFlag ) {
      try {
        tag.decode( new ByteArrayInputStream( conSpecBytes ), 
                    conSpecBytes.length );
      } catch ( IOException e ) {
        throw new RuntimeException( "ByteArrayInputStream 생성 중 오류 발생!");
      }
      addComponent( tag );
      constructedFlag = tag.constructedFlag;
      conSpecBytes = null;

    } else {
      ((Constructed)tag).contentData  = contentData;
      ((Constructed)tag).contentCount = contentCount;
      tag.constructedFlag = true;
      contentData    = new ASN1[1];
      contentData[0] = tag;
      contentCount   = 1;
      constructedFlag = true;
      implicitFlag    = true;
    }
  }

  /** 
   * <pre>
   * 예:
   *        [3] EXPLICIT CertExt ...
   *        [1] IMPLICIT CertExt ...
   * </pre>
   */  
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( super.toString() );
    buffer.append( "[" );
    buffer.append( TYPE.TagNo );
    buffer.append( "] " );
    buffer.append( implicitFlag ? "IMPLICIT" : "EXPLICIT" );

    return buffer.toString();
  }

}
