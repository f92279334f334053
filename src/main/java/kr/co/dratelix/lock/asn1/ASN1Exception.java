package kr.co.dratelix.lock.asn1;

/**
 * ASN1  관련 Exception 처리
 */
public class ASN1Exception extends Exception {

  private static final long serialVersionUID = 8741848705801141582L;

  /**
   * ASN1Exception 생성자. 
   */
  public ASN1Exception() {
  }

  /**
   * ASN1Exception 생성자. 
   * @param msg 메세지
   */
  public ASN1Exception(String msg) {
    super(msg);
  }
}
