package kr.co.dratelix.lock.asn1;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** 
 * <pre>
 * [사용방법]
 *  . 기본생성자를 사용하면 현재 시간으로 초기화된다.
 *  . Date 타입을 지원하기 때문에 UTCTime 형식으로 인코딩, 디코딩 할 때는 해당 날짜의
 *    세기 정보("19" or "20") 는 첫번재 숫자값이 50 이하이면 20, 50을 넘으면 19 로
 *    가정한다.
 *  . 사용 예:
 *    ChoiceOfTime choiceOfTime = 
 *          new ChoiceOfTime( "980219220000-0500", ASN1Type.UTCTime );
 *    choiceOfTime.toASN1();
 *    choiceOfTime.getDate();
 * </pre>
 */  
public class ChoiceOfTime {

  private GregorianCalendar calendar
      = new GregorianCalendar( TimeZone.getTimeZone("GMT") );

  private ASN1Type encodingType;

  {
    encodingType = ASN1Type.UTCTime;
  }

  // 현재 시간으로 생성한다.
  public ChoiceOfTime() {
    calendar.setTime( new Date() );
  }

  /** 
   * UTCTime 형식일 때 두자리 년도가 50 이하이면 2000년대, 50을 넘으면 1900년대로
   * 해석한다.
   *
   * @param  value  UTCTime 혹은 GeneralizedTime 타입 표현 스트링식
   * @param  type   인코딩 타입
   */
  public ChoiceOfTime( String value, ASN1Type type ) throws ParseException {
    encodingType  = type;
    parseTime( value ); 
  }

  /**
   * @param  value  java.util.Date
   */
  public ChoiceOfTime( Date value ) {
    calendar.setTime( value );
  }

  /**
   * GeneralizedTime 혹은 UTCTime 타입이어야 한다.
   */
  public ChoiceOfTime( ASN1 value ) throws ASN1Exception {
    try {
      encodingType = value.getAsn1Type();
      parseTime( (String)value.getValue() );
    } catch ( ParseException e ) {
      throw new ASN1Exception("ChoiceOfTime 타입이 없습니다.");
    }
  }

  // "0" 으로 채운 한자리 숫자를 두자리로 만든다.
  private static String addZero( int number ) {
    String ret = new String( "0" );
    ret = ret.concat( String.valueOf(number) );
    return ret.substring( ret.length() - 2 );
  }

  public Date getDate() {
    return calendar.getTime();
  }

  public ASN1Type getEncodingType() {
    return encodingType;
  }

  // 현재의 GregorianCalendar  정보를 스트링으로 만든다.
  private String getGC() {
    String datum = new String();

    if ( encodingType.equals(ASN1Type.UTCTime) )
      datum = datum.concat( addZero( calendar.get( Calendar.YEAR ) ) );
    else
      datum = datum.concat( String.valueOf( calendar.get( Calendar.YEAR ) ) );
    datum = datum.concat( addZero( calendar.get( Calendar.MONTH ) + 1 ) );
    datum = datum.concat( addZero( calendar.get( Calendar.DATE  ) ) );
    datum = datum.concat( addZero( calendar.get( Calendar.HOUR_OF_DAY ) ) );
    datum = datum.concat( addZero( calendar.get( Calendar.MINUTE ) ) );
    datum = datum.concat( addZero( calendar.get( Calendar.SECOND ) ) );
    datum = datum.concat( "Z" );

    return datum;
  }

  private void parseTime( String time ) throws ParseException {
    int  findIndex = 0;
    int  field     = 0;

    try {
      calendar.set( Calendar.MILLISECOND,  0 ); 
      calendar.set( Calendar.SECOND,       0 ); 
      calendar.set( Calendar.MINUTE,       0 ); 

      while ( findIndex < time.length() - 1 ) {
        switch ( field ) {
          // Parse year
          case 0:
            if ( encodingType.equals(ASN1Type.UTCTime) ) {
              int value = Integer.parseInt(
                              time.substring( findIndex, findIndex += 2 ) );
              value = value > 50 ? value + 1900 : value + 2000;
              calendar.set( Calendar.YEAR, value );
            } else {
              calendar.set( Calendar.YEAR, new Integer(
                              time.substring( findIndex, findIndex += 4 ) ).intValue() );
            }
            break;

          // Parse month 
          case 1:
            calendar.set( Calendar.MONTH, new Integer(
                            time.substring( findIndex, findIndex += 2 ) ).intValue() - 1 );
            break;

          // Parse day 
          case 2:
            calendar.set( Calendar.DATE,  new Integer(
                            time.substring( findIndex, findIndex += 2 ) ).intValue() );
            break;

          // Parse hour 
          case 3:
            calendar.set( Calendar.HOUR_OF_DAY, new Integer(
                            time.substring( findIndex, findIndex += 2 ) ).intValue() );
            break;

          // Parse minute 
          case 4:
            calendar.set( Calendar.MINUTE, new Integer(
                            time.substring( findIndex, findIndex += 2 ) ).intValue() );
            break;

          // Parse second 
          case 5:
            calendar.set( Calendar.SECOND, new Integer(
                            time.substring( findIndex, findIndex += 2 ) ).intValue() );
            break;

          // Parse differential
          case 6:
            if ( time.charAt( findIndex ) == '+' ) {
              // +0000 -> 00시 00분 차이
              findIndex += 1;
              calendar.add( Calendar.HOUR_OF_DAY,
                  - new Integer( time.substring( findIndex, findIndex += 2 ) ).intValue() );
              calendar.add( Calendar.MINUTE,
                  - new Integer( time.substring( findIndex, findIndex += 2 ) ).intValue() );
              findIndex = time.length();
            } else if ( time.charAt( findIndex ) == '-' ) {
              // -0000 -> 00시 00분 차이
              findIndex += 1;
              calendar.add( Calendar.HOUR_OF_DAY, new Integer(
                              time.substring( findIndex, findIndex += 2 ) ) );
              calendar.add( Calendar.MINUTE, new Integer(
                              time.substring( findIndex, findIndex += 2 ) ) );
            }
            findIndex = time.length();
            break;

          // End field 
          case 7:
            findIndex = time.length();
            break;
        }
        field++;
      }
    } catch ( NumberFormatException e ) {
      throw new ParseException( "일자(date) 파싱 오류.", findIndex );
    }
  }

  public void setEncodingType( ASN1Type encType ) {
    encodingType = encType;
  }

  /**
   * 현 객체로 부터 ASN.1 객체를 생성한다. 생성에 실패하면 null을 리턴한다.
   */
  public ASN1 toASN1() {
    ASN1 asn1Time = null;
    try {
      asn1Time = ASN1Type.create( encodingType, getGC() );
    } catch ( InstantiationException e ) {
    }
    return asn1Time;
  } 

  public String toString() {
    return calendar.getTime().toString();
  }

}
