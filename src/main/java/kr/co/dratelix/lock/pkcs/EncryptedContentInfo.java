package kr.co.dratelix.lock.pkcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.javax.crypto.BadPaddingException;
import kr.co.dratelix.javax.crypto.IllegalBlockSizeException;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.util.In2OutStream;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * 비밀 값(대칭키)으로 암호화된 콘텐트를 담고 있는 클래스입니다.
 */
public class EncryptedContentInfo extends EncryptedContentInfoStream {

  /**
   * 암호화 전의 콘텐트입니다.
   */
  private byte[] cont;
  
  /**
   * 암호화된 콘텐트입니다.
   */
  private byte[] encCont;
  
  /**
   * 콘텐트의 암호화 여부입니다.
   */
  private boolean encrypted = false;
  
  /**
   * Default 생성자입니다.
   */
  protected EncryptedContentInfo() {
    // let extender use default constructor
  }
  
  /**
   * DER 인코딩된 입력스트림으로부터 객체를 생성합니다.<br>
   * @param is DER로 인코딩한 내용을 담고 있는 입력 스트림
   * @throws IOException
   * @throws PKCSException
   */
  public EncryptedContentInfo(InputStream is) throws IOException, PKCSException {
    decode(is);
  }
  
  /**
   * 주어진 ASN1 객체로부터 객체를 생성합니다.<br>
   * 보통, 외부로부터 EncryptedContentInfo가 인코딩된 바이트 배열을 받았을 때
   * 사용할 수 있습니다.
   * @param asn1EncContInfo EncryptedContentInfo의 ASN.1 표현
   * @throws PKCSException
   */
  public EncryptedContentInfo(ASN1 asn1EncContInfo) throws PKCSException {
    this();
    decode(asn1EncContInfo);
    
    // decode has already set this flag. Content decoded from ASN.1 is treated as ciphertext.
    encrypted = true;
  }
  
  /**
   * 메모리 상의 콘텐트로부터 생성할 때 사용할 수 있습니다.<br>
   * 이 때, 필드 값들은 다음과 같이 설정됩니다.<br>
   * 1. 콘텐트는 암호화되지 않은 상태로 설정되고, 암호화 모드로 설정<br>
   * 2. 콘텐트 타입을 설정, 콘텐트 암호화 알고리즘은 설정되지 않은 상태<br>
   * @param type 콘텐트 타입
   * @param cont 메모리 상의 콘텐트
   */
  public EncryptedContentInfo(ObjectID type, byte[] cont) {
    this();
    this.cont     = cont;
    // contEncAlg is left null. toASN1 dereferences it, so it has to be set before encoding.
    this.contType = type;
    this.opmode   = 1; // encrypt mode
    this.encrypted = false;
  }
  
  /**
   * 콘텐트 타입과 암호화 알고리즘만으로 EncryptedContentInfo를 구성하려 할 때 사용합니다.<br>
   * 이 때, 필드 값들은 다음과 같이 설정됩니다.<br>
   * 1. (여기서는 콘텐트가 주어지지 않음) 콘텐트와 암호화된 콘텐트는 null <br>
   * 2. 콘텐트 타입과 콘텐트 암호화 알고리즘 식별자를 설정<br>
   * @param type 콘텐트 타입
   * @param encAlgID 콘텐트 암호화 알고리즘 식별자
   */
  public EncryptedContentInfo(ObjectID type, AlgorithmID encAlgID) {
    this();
    this.contType   = type;
    this.contEncAlg = encAlgID;
    // No content is held, so hasContent returns false and getContent returns null.
    this.encrypted  = false;
  }

  /**
   * 주어진 DER 입력 스트림으로부터 객체의 내용을 채웁니다.
   */
  protected void decode(InputStream is) throws IOException, PKCSException {
    // Set before super.decode so the object counts as holding ciphertext from the start.
    encrypted = true;
    super.decode(is);
    if (inStream == null)   // the optional encrypted content is absent
      return;
        
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // super.decode leaves the remaining encrypted content in inStream. It is copied completely
    // into memory here, so the whole ciphertext must fit in memory.
    In2OutStream copier = new In2OutStream(inStream, baos);
    copier.copy();
    encCont = baos.toByteArray();
  }

  /**
   * 주어진 ASN1 객체를 이용해 객체의 내용을 채웁니다.
   */
  public void decode(ASN1 asn1) throws PKCSException {
    encrypted = true;
    try {
      decode(new ByteArrayInputStream(DERCoder.encode(asn1)));
    } catch (IOException e) {
      throw  new PKCSException(e.getMessage());
    }
  }

  /**
   * 콘텐트를 반환합니다.
   * 콘텐트가 암호화된 상태에 있다면(encrypted = true), 복호화된 콘텐트(cont)가 있으면
   * 그것을, 없으면 암호화된 콘텐트(encCont)를 반환합니다.
   * 그렇지 않다면, 암호화된 콘텐트(encCont)가 있으면 그것을, 없으면 원래 콘텐트(cont)를 반환합니다.
   * @return 콘텐트 (이 때, 콘텐트는 메모리 내에 있습니다.)
   */
  public byte[] getContent() {
    // When encrypted is true, decrypted plaintext is preferred once it exists. Otherwise
    // ciphertext is preferred once it has been produced. Returns null when neither exists.
    if (encrypted) {
      if (cont != null) return cont;
      else return encCont;
    }
    else {
      if (encCont != null) return encCont;
      else return cont;
    }
  }
  
  /**
   * 객체의 내용을 DER 인코딩한 바이트 배열을 반환합니다.
   */
  public byte[] getEncoded() throws PKCSException {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DERCoder.encodeTo(toASN1(), baos);
      return baos.toByteArray();
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }
  
  /**
   * 콘텐트의 입력 스트림을 반환합니다. 이 때, 콘텐트는 메모리 내에 있습니다.
   * @return 콘텐트의 입력 스트림
   */
  public InputStream getInputStream() {
    // ByteArrayInputStream throws NullPointerException when getContent returns null, so check
    // hasContent first.
    return new ByteArrayInputStream(getContent());
  }
  
  /**
   * 콘텐트가 설정되었는지 알려 줍니다.
   * @return 설정되었다면 true, 그렇지 않다면 false
   */
  public boolean hasContent() {
    if (cont != null || encCont != null) return true;
    else return false;
  }
  
  /**
   * 콘텐트 암호화 알고리즘과 콘텐트 암호화 키를 이용해 암호기를 설정합니다.
   * @param encAlgID 암호화 알고리즘 식별자
   * @param key 콘텐트 암호화 키
   * @param aps 암호화 알고리즘 파라미터
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeyException
   * @throws InvalidAlgorithmParameterException
   */
  public void setupCipher(AlgorithmID encAlgID, Key key, AlgorithmParameterSpec aps)
         throws NoSuchAlgorithmException, InvalidKeyException,
                InvalidAlgorithmParameterException {
    
    super.setupCipher(encAlgID, key, aps);
    
    // Encrypts the whole in-memory plaintext in a single doFinal call. Without plaintext, as with
    // the type-and-algorithm constructor, nothing is encrypted and encCont stays null.
    if (cipher != null && cont != null) {
      try {
        encCont = cipher.doFinal(cont);
      }
      catch (BadPaddingException e) {
        // Padding and block-size errors are rethrown as InvalidAlgorithmParameterException to keep
        // the declared exception list.
        throw new InvalidAlgorithmParameterException("내용 부호화 과정에서 패딩 오류 발생: " + e.getMessage());
      }
      catch (IllegalBlockSizeException e) {
        throw new InvalidAlgorithmParameterException("내용 부호화에 부적합한 블럭 크기: " + e.getMessage());
      }
    }
  }

  /**
   * 콘텐트 암호화 알고리즘과 콘텐트 암호화 키를 이용하여 암호기를 설정합니다.
   * @param key 콘텐트 암호화 키
   * @param aps 암호화 알고리즘 파라메터
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeyException
   * @throws InvalidAlgorithmParameterException
   */
  public void setupCipher(Key key, AlgorithmParameterSpec aps)
         throws NoSuchAlgorithmException, InvalidKeyException,
                InvalidAlgorithmParameterException {

    super.setupCipher(key, aps);

    // Decrypts the whole in-memory ciphertext in one call, using the cipher prepared by
    // super.setupCipher, and overwrites any earlier cont.
    if (encCont != null) {
      try {
        cont = cipher.doFinal(encCont);
      }
      catch (BadPaddingException e) {
        throw new InvalidAlgorithmParameterException("패딩 오류: " + e.getMessage());
      }
      catch (IllegalBlockSizeException e) {
        throw new InvalidAlgorithmParameterException("부적합한 블럭 크기: " + e.getMessage());
      }
    }
  }
  
  /**
   * 객체의 내용을 ASN.1 객체로 반환합니다.
   */
  public ASN1 toASN1() throws PKCSException {
    SEQUENCE asn1EncContInfo = new SEQUENCE(true);

    asn1EncContInfo.addComponent(contType);
    asn1EncContInfo.addComponent(contEncAlg.toASN1());

    OctetString asn1EncCont = null;
    // With a positive bsize the ciphertext is passed as a stream together with bsize; otherwise it
    // is passed as one array. Either way encCont must already hold the ciphertext.
    if (bsize > 0) {
      asn1EncCont = new OctetString(new ByteArrayInputStream(encCont), bsize);
    }
    else {
      asn1EncCont = new OctetString(encCont);
    }
    
    // encrypted content
    ConSpec asn1EncryptedCont = new ConSpec(0, asn1EncCont, true);
    asn1EncContInfo.addComponent(asn1EncryptedCont);
   
    return asn1EncContInfo;
  }

}
