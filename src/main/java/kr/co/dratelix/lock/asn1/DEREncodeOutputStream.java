package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayOutputStream;

/**
 * 바이트 배열 쓰기를 역순으로 기록하고, toByteArray() 시 전체를 뒤집어 반환하는
 * 리버스 인코딩용 출력 스트림.
 */  
public class DEREncodeOutputStream extends ByteArrayOutputStream {

  public DEREncodeOutputStream( int size ) {
    super( size );
  }

  private void copyBlock( byte[] source, int srcIndex, 
                          byte[] dest, int dstIndex, int length ) {
    for ( int i = 0; i < length; i++ )
      dest[ dstIndex + i ] = source[ srcIndex + i ];
  }

  private byte[] reverse( byte[] array ) {
    byte  tmp;

    int i = 0, j = array.length - 1;
    while( i < j ) {
      tmp = array[i];
      array[i++] = array[j];
      array[j--] = tmp;
    }

    return array;
  }

  /**
   * 기록된 바이트를 뒤집어서 리턴한다.
   */
  public synchronized byte[] toByteArray() {
    return reverse( super.toByteArray() );
  }

  /** 리버스 스트림 구조 */
  public void write( byte[] buffer ) {
    byte[] tmp = buffer.clone();
    super.write( reverse( tmp ), 0, tmp.length );
  }

  /** 리버스 스트림 구조 */  
  public void write( byte[] buffer, int off, int len ) {
    byte[] tmp = new byte[len];
    copyBlock( buffer, off, tmp, 0, len );
    super.write( reverse( tmp ), 0, len );
  }

  public void write( int value ) {
    super.write( value );
  }

}
