package kr.co.dratelix.jdf.utils;

/** 바이트 유틸리티
 * 
 * 
 */
public class ByteUtil {

  /**
   * 디폴트 생성자
   */
  private ByteUtil() {
  }

  /** 바이트를 unsigned 한 int 타입으로 바꾼다.
   * 
   * @param b -
   *          입력 바이트
   * @return unsigned 한 int 값
   */
  public static int unsignedByteToInt(byte b) {
    // The mask drops sign extension: (byte)0xFF gives 255, not -1.
    return b & 0xff;
  }

  /** 바이트 배열을 붙여준다.
   * 
   * @param abaFirst -
   *          첫번째 바이트 배열
   * @param abaSecond -
   *          두번째 바이트 배열
   * @return 붙여진 바이트 배열
   */
  public static byte[] appendByteArray(byte[] abaFirst, byte[] abaSecond) {
    // Neither array may be null. The result holds the first array followed by the second.
    byte[] baBuff = new byte[abaFirst.length + abaSecond.length];

    System.arraycopy(abaFirst, 0, baBuff, 0, abaFirst.length);
    System.arraycopy(abaSecond, 0, baBuff, abaFirst.length, abaSecond.length);

    return baBuff;
  }

  /** 바이트 배열을 일정길이만큼 복사한다.
   * 
   * @param abaValue -
   *          복사할 바이트 배열
   * @param anLength -
   *          길이
   * @return 형식화 된 바이트 배열
   */
  public static byte[] copyByteArray(byte[] abaValue, int anLength) {
    return copyByteArray(abaValue, 0, anLength);
  }

  /** 바이트 배열 일정위치로 부터 일정길이만큼 복사한다.
   * 
   * @param abaValue -
   *          복사할 바이트 배열
   * @param anStartPoint -
   *          시작 위치
   * @param anLength -
   *          길이
   * @return 형식화 된 바이트 배열
   */
  public static byte[] copyByteArray(byte[] abaValue, int anStartPoint, int anLength) {
    // A negative length throws NegativeArraySizeException. A start plus length past the end of the
    // source throws IndexOutOfBoundsException.
    byte[] baBuff = new byte[anLength];

    System.arraycopy(abaValue, anStartPoint, baBuff, 0, anLength);

    return baBuff;
  }
}
