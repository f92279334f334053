package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * DER 포맷의 인코딩과 디코딩을 담당하는 유틸리티 클래스. 
 * 
 * 인코딩은 DEREncodeOutputStream에 컨텐츠, 길이, 태그 순으로 역순 기록한 뒤
 * toByteArray()로 뒤집어서 결과를 얻는다. 디코딩은 DERDecodeInputStream에서
 * 태그, 길이, 컨텐츠 순으로 읽어 ASN1 객체를 생성한다.
 */  
final public class DERCoder {

  // 바이트 출력 스트림 버퍼 크기
  private static final int BUFSIZE = 8192;
  private static final byte[] endMarker = new byte[2];
  private static boolean debug;

  /** 
   * DER로 포맷된 바이트 배열을 읽어서 그 최상위 ASN.1 타입 객체를 생성하여
   * 리턴한다.
   */  
  public static ASN1 decode( byte[] derValue ) throws ASN1Exception {
    int[]  length = new int[1];
    try {
      // Return an ASN1 complex type.
      return read( new DERDecodeInputStream( new ByteArrayInputStream( derValue ) ),
                   length );
      
    } catch ( IOException e ) {
      throw new ASN1Exception( "ASN.1 데이터 구조 읽기 오류: "+e.getMessage() );
    }
  }

  /** 
   * 입력 스트림에서 DER 객체를 읽어 ASN.1 타입 객체를 생성한다.
   */  
  public static ASN1 decode( java.io.InputStream is ) 
         throws ASN1Exception, IOException {
    int[]  length = new int[1];
    // Return an ASN1 complex type.
    return read( new DERDecodeInputStream( is ), length );
  }

  /**
   * ASN.1 객체를 DER 바이트 배열로 인코딩한다. 인코딩 중 오류가 나면 그때까지
   * 기록된 바이트를 리턴한다.
   */  
  public static byte[] encode( ASN1 obj ) {    
    DEREncodeOutputStream out = new DEREncodeOutputStream( BUFSIZE );
    synchronized( obj ) {
      try {
        // Entry point to recursive encoding.
        writeEncodedTo( obj, out );
      } catch ( IOException e ) {
        // nothing
      }
    }
    return out.toByteArray();
  }

  /**
   * 태그 바이트(태그 번호, 구조형 비트, 태그 클래스)를 쓴다. 역순 스트림이므로
   * 확장 태그 바이트를 먼저 쓰고 첫 태그 바이트를 마지막에 쓴다.
   */
  static void encodeExplicitTo( ASN1 value, OutputStream out ) 
      throws IOException {
    // Write the tag and class number bits.
    int tagNumber = value.getAsn1Type().getTagNumber();
    int explicit  = tagNumber <= 0x1E ? tagNumber : 0x1F;

    if ( value.isConstructed() )
      explicit |= 0x20;
    explicit |= value.getAsn1Type().getTagClass();

    // Determine the extended tag size
    if ( tagNumber > 0x1E ) {
      short continuous = 0;

      while ( tagNumber != 0 ) {
        out.write( (tagNumber & 0x7F) | continuous );
        continuous = 0x80;
        tagNumber >>>= 7;
      }
    }

    out.write( explicit );
  }

  /** 
   * 객체를 인코딩하여 스트림에 쓰고 flush 한다.
   */  
  public static void encodeTo( ASN1 obj, OutputStream out ) 
      throws IOException {
    encodeTo( obj, out, false );
    out.flush();
  }

  /** 
   * 무한 길이 객체는 (implicit이 아니면) 태그와 0x80을 쓰고 컨텐츠를 스트림 모드로
   * 쓴 뒤 종료 마커를 붙인다. 정길이 객체는 DER 인코딩 결과를 그대로 쓴다.
   */  
  protected static void encodeTo( ASN1 obj, OutputStream out, 
                                  boolean implicit ) throws IOException {

    if ( obj.isIndefinite() ) {
      if (!implicit) {
        // 태그는 역순 스트림용으로 쓰이므로 역순 버퍼를 거쳐 바른 순서로 쓴다.
        DEREncodeOutputStream tag = new DEREncodeOutputStream( 8 );
        encodeExplicitTo( obj, tag );
        out.write( tag.toByteArray() );
        // 무한 길이 표시
        out.write( 0x80 );
      }
      obj.encodeTo( out, true );
      if (!implicit) {
        // 종료 마커
        out.write( endMarker );
      } 
    } else {
      out.write( encode( obj ) );
    }
  }

  /**
   * 바이트 스트림에서 길이값을 읽어낸다. 무한 길이 포맷이면 -1을 리턴한다.
   */  
  static int read( InputStream in ) throws IOException, ASN1Exception {
	  
    int size = in.read() & 0xFF;
    // Data len is < 128 bytes
    if ( size <= 127 ) 
      return size;

    if ( size == 0x80 ) {
      if ( debug ) System.out.println( "무한(indefinite) 길이 포맷이 검출되었습니다." );
      // Indefinite
      return -1;
    }

    // Remove the upper bit, now size indicates how many of the following bytes are used
    // to signal the data length.
    size = size & 0x7F;
    if ( size > 4 )
      throw new ASN1Exception( "너무 큰 ASN.1 객체입니다. "
                             + "현재 길이 = " + size );

    // Max expected size of an ASN.1 object is 2^31 - 1.
    int value = 0;

    // Read the number of bytes specified by the length of the length
    while ( --size >= 0 )
      value = value << 8 | in.read() & 0xFF;

    if ( value < 0 )
      throw new ASN1Exception( "너무 큰 ASN.1 객체입니다. "
                             + "현재 길이 = " + ( value & 0xFFFFFFFFL ) );

    return value;
  }

  /** 
   * 스트림에서 하나의 DER 객체를 읽어 생성하고, 읽은 바이트 수를 length[0]에
   * 저장한다.
   */  
  static ASN1 read( InputStream in, int[] length ) 
         throws IOException, ASN1Exception {

    ASN1    obj        = null;
    boolean constructed = false;

    try {
      int   index  = ((DERDecodeInputStream)in).getPos();
      int   value  = in.read() & 0xFF;

      // CONSTRUCTED 객체(SEQUENCE, SET) 혹은 값을 가진 CONTEXT CLASS,
      // APPLICATION CLASS 클래스일 경우 참을 반환한다.
      if ( (value & 0x20) > 0 )
        constructed = true;

      short tagClass;
      switch ( value & 0xC0 ) {
        case 0x40: 
          // APPLICATION CLASS
          tagClass = 0x40; 
          break;
        case 0x80: 
          // CONTEXT CLASS
          tagClass = 0x80;
          break;
        case 0xC0: 
          // PRIVATE CLASS
          tagClass = 0xC0;
          break;

        // UNIVERSAL, UNKNOWN CLASS 클래스일 경우 태그 클래스 값은 0이다.
        default:   tagClass = 0;
      }

      // Extended tag
      if ( (value & 0x1F) == 0x1F ) {

        value = 0;
        int header;
        do {
          // Make space for bits from the following byte
          value   <<=   7;
          header   = in.read();
          value   |= header & 0x7F;
        } while ( (header & 0x80) != 0 );

      } else {
        // Short tag-form
        value &= 0x1F;
      }

      // Decode tag's length size bytes
      int dataLength = read( in );
      if ( debug && dataLength < 0 )
        System.out.println("무한 길이 - 태그: "+value);
      
      try {
        obj  = ASN1Type.create( new ASN1Type( value, "복호화된 값", tagClass ) );
      } catch ( InstantiationException e ) {
        // PRIVATE, APPLICATION 클래스는 알 수 없는 태그로 처리한다.
        if ( tagClass == 0xC0 || tagClass == 0x40 )
          obj = ASN1Type.create( new ASN1Type( 0, "알 수 없는 태그", 0 ) );
      }
      obj.constructedFlag = constructed;
      obj.decode( in, dataLength ); 
 
      // 이번 DER 객체의 길이를 계산한다.
      length[0] = ((DERDecodeInputStream)in).getPos() - index;

    } catch ( Exception e ) {
      throw new ASN1Exception( "ASN.1 생성 오류:"+e.getMessage() );
    }

    return obj;
  }

  /** 
   * 길이값을 쓴다. 무한 길이 객체는 0x80, 127 이하는 한 바이트, 그 외에는
   * 0x80 | 바이트수 뒤에 길이 바이트들을 쓴다.
   */  
  static void writeDefiniteTo( ASN1 value, int size, OutputStream out ) 
         throws IOException {

    // Rebuild to indefinite length
    if ( value != null && value.isIndefinite() ) {
      out.write( 0x80 );
      return;
    }

    // Write using DER short form
    if ( size >= 0 && size <= 0x7F ) {
      out.write( size );
      return;
    }

    // Store the long form encoding here
    int  writePos    = 1;
    byte lengthArray[] = new byte[ 5 ];
    // Unroll the loop
    for ( int i = 3; i >= 0; i-- ) {
      byte data = (byte)( size >>> i * 8 );
      // skip empty bytes
      if ( data == 0 && writePos == 1 ) continue;
      lengthArray[ writePos++ ] = data;
    }

    // One byte specifies how many bytes following it specify the length
    lengthArray[ 0 ] = (byte)(0x80 | (writePos - 1));
    out.write( lengthArray, 0, writePos );
  }

  /** 
   * 객체를 역순 스트림에 컨텐츠, 길이, 태그 순으로 쓴다.
   */
  static void writeEncodedTo( ASN1 value, OutputStream out ) 
      throws IOException {
    writeEncodedTo( value, out, false );
  }
  
  /**
   * 무한 길이 객체면 종료 마커를 먼저 쓰고 컨텐츠를 쓴다. implicit이 아니면
   * 기록된 컨텐츠 길이로 길이값을 쓰고 태그를 쓴다.
   */  
  static void writeEncodedTo( ASN1 value, OutputStream out, boolean implicit ) 
      throws IOException {

    writeIndefiniteTo( value, out );

    // 컨텐츠 길이를 계산하기 위해 현재까지 기록된 크기를 저장한다.
    int prevSize = ((DEREncodeOutputStream)out).size();
    value.encodeTo( out, false );

    if ( !implicit ) {
      writeDefiniteTo(value,
                      ((DEREncodeOutputStream)out).size() - prevSize,
                      out );
      encodeExplicitTo( value, out );
    }
  }

  /**
   * 무한 길이 객체이면 두 바이트의 종료 마커(0x00 0x00)를 쓴다.
   */  
  static void writeIndefiniteTo( ASN1 value, OutputStream out ) 
      throws IOException {
    if ( value.isIndefinite() )
      out.write( endMarker );
  }

}
