package kr.co.dratelix.lock.provider.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import kr.co.dratelix.javax.crypto.BadPaddingException;
import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.IllegalBlockSizeException;
import kr.co.dratelix.javax.crypto.KeyGenerator;
import kr.co.dratelix.javax.crypto.Mac;
import kr.co.dratelix.javax.crypto.NoSuchPaddingException;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.asn1.ConSpec;
import kr.co.dratelix.lock.asn1.DERCoder;
import kr.co.dratelix.lock.asn1.INTEGER;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.OctetString;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.pkcs.PKCS8EncPrivateKeyInfo;
import kr.co.dratelix.lock.pkcs.PKCS8PrivateKeyInfo;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.lock.provider.pbe.PBEKeyParameterSpec;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.KeyStoreException;
import kr.co.dratelix.security.KeyStoreSpi;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.UnrecoverableKeyException;
import kr.co.dratelix.security.cert.Certificate;
import kr.co.dratelix.security.cert.CertificateEncodingException;
import kr.co.dratelix.security.cert.CertificateException;

/**
 * kr.co.dratelix.security.KeyStoreSpi를 상속하는 JlockKeyStore 클래스입니다. 
 * 키저장소를 표현하는 ASN1 구조는 다음과 같습니다. 
 *   KeyStore ::= SEQUENCE {
 *                   keyStoreRecords        SEQUENCE OF KeyStoreRecord,
 *                   keyDerivationAlg       AlgorithmIdentifier,
 *                   macValue               OCTET STRING  }
 *
 *   KeyStoreRecord ::= SEQUENCE {
 *                   alias                  OCTET STRING,
 *                   keyStoreEntry          KeyEntry }
 *
 *   KeyEntry ::= SEQUENCE {
 *                      entryCreatedDtm     INTEGER,
 *                      entryInfo           [tagNo] 항목 정보,
 *                      certificateChain    [3] SEQUENCE OF Certificate OPTIONAL }
 *
 * <br>entryInfo 필드 개요 -
 * <pre>
 * [0] 패스워드로 암호화된 비밀키
 * [1] 패스워드로 암호화된 개인키
 * [2] PKCS#8 EncryptedPrivateKeyInfo
 * [3] 인증서 (인증서 엔트리)
 * </pre>
 * 위 스펙을 벗어나는 경우 적합하지 않은 필드라고 판단하며, 키저장소 기록이 적합하지 않음을 리턴한다.
 */
final public class JlockKeyStore extends KeyStoreSpi{

   private static final String PKCS5OID = "1.2.840.113549.1.5.9"; // PKCS#5 키 유도 알고리즘 OID

   private static final int ENCRYPT = 0;        // Pbe로 대칭키 암호화
   private static final int DECRYPT = 1;        // Pbe로 대칭키 복호화

   private static final int INVALID_KEYSTORE_RECORD = 10;
   private static final int DATE_ONLY_RECORD        = 11;
   private static final int SECRET_KEY_RECORD       = 12;
   private static final int PRIVATE_KEY_RECORD      = 13;
   private static final int ENC_PRIVATE_KEY_RECORD  = 14;
   private static final int CERTIFICATE_RECORD      = 15;

   private int dkLength        = 32;
   private int hashLength      = 20;
   private int iterationCount  = 1000;
   private int saltLength      = 16;
   private SecureRandom secureRandom = BaseSecureRandom.getDefault();
   
   private Hashtable entryTable;

/**
 * 해쉬 길이를 반환
 */
public int getHashLength(){
   return hashLength;
}
   
/**
 * JlockKeyStore Class 생성자
 */
public JlockKeyStore(){
   super();
   secureRandom.setSeed(System.currentTimeMillis());
   entryTable = new Hashtable();
}
/**
 * INTEGER를 java.util.Date로 변환
 */
private Date asn1ToDate(INTEGER date){
   BigInteger time = (BigInteger) date.getValue();
   return new Date(time.longValue());
}
/**
 * PKCS5 AlgorithmIdentifier 생성
 */
private ASN1 createPKCS5AlgorithmID(byte[] salt){
   OctetString parameter = new OctetString(salt);
   ObjectID objectID = new ObjectID(PKCS5OID);
   AlgorithmID algorithmID = new AlgorithmID(objectID, parameter);
   return algorithmID.toASN1();
}
/**
 * 이 키 저장소에 저장된 모든 항목의 명칭을 반환합니다. 
 * 만약 이 키에 저장된 항목이 없으면, 이 메소드는 빈값의 java.util.Enumeration를 반환합니다. 
 * @return 이 키 저장소에 저장된 항목들의 명칭(String)을 가지고 있는 열거 <code>Enumeration</code>.
 */
public Enumeration engineAliases(){
   return entryTable.keys();
}
/**
 * 지정된 명칭이 이 키 저장소에 있는지 여부를 반환합니다. 
 * [Java API Specification] 아무 명칭도 주어지지 않으면 false를 리턴합니다.
 * @param      alias   찾고자 하는 명칭
 * @return     알리아스가 이 키 저장소에 있다면 true, 그렇지 않으면 false
 */
public boolean engineContainsAlias(String alias){
   //--[Java API Specification] ---------
   if(alias == null)
      return false;
   //-------------------------------------
   return entryTable.containsKey(alias);
}
/**
 * 메모리상의 저장소에서 지정된 명칭의 입력값을 삭제합니다. 만약 명칭이 존재하지 않으면 아무 일도 수행하지 않습니다.
 * [Java API Specification] 아무 명칭도 주어지지 않으면 아무 일도 수행하지 않습니다.
 * @param      alias   삭제할 명칭
 */
public void engineDeleteEntry(String alias)
   throws KeyStoreException{
   //--[Java API Specification] ---------
   if(alias == null)
      return;
   //-------------------------------------
   entryTable.remove(alias);
}
/**
 * 지정된 명칭에 해당하는 메모리기반 저장소의 인증서를 반환합니다. 
 * 만약 주어진 명칭이 Null이거나 인증서가 존재하지 않는다면 null을 반환합니다.
 * 키 엔트리인 경우 인증서 체인의 첫번째 인증서를 반환합니다.
 * 인증서 처리를 위해 Jlock에서 사용하는 인증서 클래스는 kr.co.dratelix.lock.x509.X509Certificate 클래스입니다.
 * @param      alias   찾고자 하는 명칭
 * @return     인증서의 명칭이 alias라면 명칭에 해당하는 인증서를 반환, 그렇지 않으면 null.
 */
public Certificate engineGetCertificate(String alias){
   //--[Java API Specification] ---------
   if(alias == null)
      return null;
   //-------------------------------------
   SEQUENCE keyStoreEntry = (SEQUENCE)entryTable.get(alias);
   if(keyStoreEntry == null)
      return null;                        // 찾고자 하는 명칭과 일치하는 항목이 없음

   int entryCount = keyStoreEntry.countComponents();
   int recordType = getRecordType(keyStoreEntry); 
   
   ConSpec certificateComponent;
      
   // 인증서만 지정될 경우
   if(recordType == CERTIFICATE_RECORD){
      certificateComponent = (ConSpec)keyStoreEntry.getComponentAt(1); // 이 레코드가 인증서 레코드입니다.

   // 인증서 체인이 포함된 엔트리일 때
   }else{

      // 인증서 체인이 포함되어 있지 않은 경우
      if(entryCount != 3)   return null;
      
      certificateComponent = (ConSpec)keyStoreEntry.getComponentAt(2); // 이 레코드가 인증서 레코드입니다.
   }

   // 인증서 추출
   SEQUENCE certificateSeq = (SEQUENCE)certificateComponent.getComponentAt(0);
   ASN1 certificate = certificateSeq.getComponentAt(0);
   X509Certificate x509Certificate = new X509Certificate();
   try{
      x509Certificate.decode(certificate);
   }catch(ASN1Exception e){
      throw new JlockErrorException(e.getMessage());
   }
   return x509Certificate;

}
/**
 * 지정된 인증서에 해당하는 명칭을 반환합니다. 인코딩된 값이 일치하는 인증서의 명칭을 찾습니다.
 * [Java API Specification] 아무 인증서도 주어지지 않으면 null을 리턴합니다.
 * @param      cert   찾고자 하는 인증서
 * @return     지정된 인증서의 명칭이 저장되어 있다면 그 명칭, 저장되어 있지 않다면 null. 
 * @see        #engineGetCertificate(java.lang.String) engineGetCertificate
 */
public String engineGetCertificateAlias(Certificate cert){
   //--[Java API Specification] ---------
   if(cert == null)
      return null;
   //-------------------------------------
   try{
   byte[] outerCert = cert.getEncoded();
   Enumeration aliases = engineAliases();
   while(aliases.hasMoreElements()){
      String alias = (String)aliases.nextElement();
      Certificate certificate = engineGetCertificate(alias);
      if(certificate != null){
         byte[] innerCert = certificate.getEncoded();
         if(BlockUtil.equals(outerCert, innerCert))
            return alias;
      }
   }}catch(CertificateEncodingException e){
      return null;
   }
   return null;
}
/**
 * 지정된 명칭에 해당하는 메모리상의 저장소에서 인증서 체인을 가져옵니다. 
 * 명칭이 인증서 체인이 포함된 개인키 항목을 명시하지 않는다면 null을 반환합니다. 
 * [Java API Specification] 아무것도 주어지지 않으면 null을 리턴. 키에 묶인 인증서가 없으면 null을 리턴. 
 * @param      alias   메모리기반 저장소에 저장되어있는 비밀키의 저장소의 명칭
 * @return     주어진 명칭에 해당하는 인증서 체인, 해당 명칭의 인증서가 존재하지 않는다면 null.
 * @see        #engineGetCertificate(java.lang.String) engineGetCertificate
 */
public Certificate[] engineGetCertificateChain(String alias){
   //--[Java API Specification] ---------
   if(alias == null)
      return null;
   //-------------------------------------
   SEQUENCE keyStoreEntry = (SEQUENCE)entryTable.get(alias);
   if(keyStoreEntry == null)
      return null;

   int entryCount = keyStoreEntry.countComponents();
   if(entryCount != 3)
      return null;

   int recordType = getRecordType(keyStoreEntry);
   if(recordType != PRIVATE_KEY_RECORD && recordType != ENC_PRIVATE_KEY_RECORD)
      return null;

   ConSpec certificateChain = (ConSpec)keyStoreEntry.getComponentAt(2);
   SEQUENCE certChain = (SEQUENCE)certificateChain.getComponentAt(0);
   int certCount = certChain.countComponents();
   X509Certificate[] x509CertChain = new X509Certificate[certCount];
   try{
      for(int i = 0 ; i < certCount ; i++){
         ASN1 certificate = certChain.getComponentAt(i);
         X509Certificate x509Certificate = new X509Certificate();
         x509Certificate.decode(certificate);
         x509CertChain[i] = x509Certificate;
      }
   }catch(ASN1Exception e){
      return null;
   }
   return x509CertChain;

}
/**
 * 저장소 상의 비밀키나 인증서 항목이 지정된 명칭을 가지고 있다면 이 항목이 생성(저장) 된 시기를 반환합니다. 
 * 그렇지 않다면 null를 반환합니다.
 * [Java API Specification] 아무 명칭도 주어지지 않으면 null을 리턴. 
 * @param      alias   생성 시간을 가져올 명칭
 * @return     키저장소에 저장된 항목이 지정된 명칭을 가진다면 생성된 시기, 해당 항목이 없다면 null.
 */
public Date engineGetCreationDate(String alias){
   //--[Java API Specification] ---------
   if(alias == null)
      return null;
   //-------------------------------------
   SEQUENCE keyStoreEntry = (SEQUENCE)entryTable.get(alias);
   if(keyStoreEntry == null)
      return null;

   int recordType = getRecordType(keyStoreEntry);
   if(recordType == INVALID_KEYSTORE_RECORD)
      return null;

   INTEGER creationDate = (INTEGER)keyStoreEntry.getComponentAt(0);
   return asn1ToDate(creationDate);
}
/**
 * 지정된 명칭에 해당, 메모리상의 저장소에서 키를 반환합니다. 
 * 만약 해당 명칭의 항목이 존재하지 않는다면 null을 반환합니다. 
 * 키를 복구할 수 없는 경우에는 UnrecoverableKeyException이 발생합니다.
 * @param      alias   반환될 비밀키의 명칭
 * @param      password   키를 복구하기 위한 패스워드. PKCS#8 EncryptedPrivateKeyInfo 항목인 경우 null 또는 빈 값이면 복호화하지 않은 채 반환합니다.
 * @return     주어진 명칭에 해당하는 비밀키, 존재하지 않는다면 null.
 * @throws NoSuchAlgorithmException	  주어진 패스워드에서 키를 복구하기 위해 필요하게 되는 알고리즘을 사용할 수 없는 경우에 발생합니다.
 * @throws UnrecoverableKeyException  주어진 패스워드에서 키를 복구할 수 없는 경우에 발생합니다.
 */
public Key engineGetKey(String alias, char[] password)
   throws NoSuchAlgorithmException, UnrecoverableKeyException{
   //--[Java API Specification] ---------
   if(alias == null)
      throw new UnrecoverableKeyException("명칭(alias)이 명시되어야 합니다. ");
   //-------------------------------------
   SEQUENCE keyStoreEntry = (SEQUENCE)entryTable.get(alias);
   if(keyStoreEntry == null)
      return null;

   int recordType = getRecordType(keyStoreEntry);

   // 해당 명칭은 무엇인가?
   if(recordType == INVALID_KEYSTORE_RECORD)
      throw new UnrecoverableKeyException("키 저장소의 기록이 유효하지 않습니다. ");
   if(recordType == CERTIFICATE_RECORD)
      throw new UnrecoverableKeyException("지정한 명칭은 인증서 엔트리를 명시하고 있습니다. ");
   if(recordType == DATE_ONLY_RECORD)
      throw new UnrecoverableKeyException("지정한 명칭은 일자 엔트리를 명시하고 있습니다. ");
      
   // 키 엔트리에서 추출
   ConSpec entryInfo    = (ConSpec)keyStoreEntry.getComponentAt(1);
   int     entryTagNo   = entryInfo.getAsn1Type().getTagNumber();
   
   // EncPrivateKeyInfo인 경우 - 패스워드가 없으면 복호화하지 않음
   if(entryTagNo == 2){ 
      ASN1 encPrivKey = entryInfo.getComponentAt(0);
      PKCS8EncPrivateKeyInfo encPrivKeyInfo;
      try{
         // 키를 해독하지 않은 채 반환만 하는 것
         if(password == null || password.length == 0){
            return new PKCS8EncPrivateKeyInfo(encPrivKey);
         }

         encPrivKeyInfo = new PKCS8EncPrivateKeyInfo(encPrivKey);
         return encPrivKeyInfo.decrypt(password);
      }catch(Exception e1){
         throw new UnrecoverableKeyException("패스워드가 틀립니다: " + e1.getMessage());
      }
   }

   // 패스워드는 필수입니다.
   if(password == null  || password.length == 0 ){
      throw new UnrecoverableKeyException("패스워드가 명시되어야 합니다.");
   }

   // 암호화된 키 데이터
   SEQUENCE encryptedKey  = (SEQUENCE)entryInfo.getComponentAt(0);
   SEQUENCE encAlgorithm  = (SEQUENCE)encryptedKey.getComponentAt(0);
   byte[]   salt = null;
   
   // 키 유도 알고리즘과 첨가문 확인
   try{
      ObjectID algorithmID    = (ObjectID)encAlgorithm.getComponentAt(0);
      if(!algorithmID.getID().equals(PKCS5OID))
         throw new UnrecoverableKeyException("키 복구 오류 - PBKDF2 OID가 유효하지 않습니다. ");
      OctetString parameter   = (OctetString)encAlgorithm.getComponentAt(1);
      salt = parameter.toByteArray(); 
      if(salt.length != saltLength)
         throw new UnrecoverableKeyException("키 복구 오류 - 첨가문(salt)이 유효하지 않습니다. ");
   }catch(Exception e1){
      e1.printStackTrace();
      throw new UnrecoverableKeyException("저장된 키를 파싱할 수 없습니다. ");
   }

   // PBE KEY 생성
   RawSecretKey pbeKey = makeKey(password, salt);

   // 암호화된 키를 가져옴
   OctetString  encryptedData = (OctetString)encryptedKey.getComponentAt(1);
   byte[] encKeyBytes;
   try{
      encKeyBytes = encryptedData.toByteArray();
   }catch(IOException e3){
      throw new UnrecoverableKeyException("IOException: " + e3.getMessage());
   }
   RawSecretKey encKey = new RawSecretKey(encKeyBytes, "RAW");

   byte[] originalKey;
   try{
      originalKey = symCipher(DECRYPT, encKey, pbeKey.getEncoded());
   }catch(KeyStoreException e4){
      throw new UnrecoverableKeyException(e4.getMessage());
   }

   // 비밀키일 경우
   if(entryTagNo == 0){
      return new RawSecretKey(originalKey, "RAW");
   }
   
   // 개인키일 경우
   try{
      return PKCS8PrivateKeyInfo.getPrivateKey(originalKey);
   }catch(Exception e5){
      throw new UnrecoverableKeyException(e5.getMessage());
   }

}
/**
 * 저장소 상의 지정된 명칭이 인증서를 포함한 것인지 아닌지를 반환합니다.
 * [Java API Specification] 아무 명칭도 주어지지 않으면 false를 리턴
 * @param      alias  확인을 위한 저장소 내의 항목 명칭
 * @return     true - 만약 지정된 명칭이 이 저장소에 저장된 인증서일 경우에, 그렇지 않으면 false
 */
public boolean engineIsCertificateEntry(String alias){
   //--[Java API Specification] ---------
   if(alias == null)
      return false;
   //-------------------------------------
   SEQUENCE keyStoreEntry = (SEQUENCE)entryTable.get(alias);
   int recordType = getRecordType(keyStoreEntry);
   if(recordType == CERTIFICATE_RECORD)
      return true;
   return false;
}
/**
 * 저장소 상의 지정된 명칭이 키 항목인지 아닌지를 반환합니다.
 * [Java API Specification]	아무 명칭도 주어지지 않으면 false를 리턴입니다.
 * @param      alias  확인을 위한 저장소 내의 항목 명칭
 * @return     true - 만약 지정된 명칭이 이 저장소에 저장된 키(비밀키 또는 개인키)일 경우에, 그렇지 않으면 false
 */
public boolean engineIsKeyEntry(String alias){
   //--[Java API Specification] ---------
   if(alias == null)
      return false;
   //-------------------------------------
   SEQUENCE keyStoreEntry = (SEQUENCE)entryTable.get(alias);
   int recordType = getRecordType(keyStoreEntry);
   if(recordType == SECRET_KEY_RECORD || recordType == PRIVATE_KEY_RECORD || recordType == ENC_PRIVATE_KEY_RECORD)
      return true;
   return false;
}
/**
 * stream으로부터 메모리 상의 키저장소를 로드합니다. 
 * 만약 패스워드가 지정되어 있다면 패스워드는 키 저장소가 유효한지 아닌지를 검사하기 위하여 사용됩니다. 
 * 패스워드가 지정되어 있지 않으면, 유효성의 체크는 수행되지 않습니다.
 * stream이 null이면 아무것도 로드하지 않습니다.
 * @param      stream   키 저장소를 읽을 입력 스트림
 * @param      password   키 저장소의 무결성을 검사하는 패스워드, 또는 null.
 * @throws     IOException I/O관련 처리에 실패한 경우 예외를 발생합니다. (키 저장소가 위조된 경우 혹은 지정한 패스워드가 부정확한 경우)
 * @throws     NoSuchAlgorithmException 무결성 검사를 하는데 필요하게 되는 알고리즘을 찾을 수 없을 경우에 발생합니다.
 */
public void engineLoad(InputStream stream, char[] password)
   throws IOException, NoSuchAlgorithmException, CertificateException{
   //--[Java API Specification]--------------------------
   if(stream != null){
   //-----------------------------------------------------
      try{
         ASN1 keyStore = DERCoder.decode(stream); 
         SEQUENCE     keyStoreRecords = (SEQUENCE)keyStore.getComponentAt(0);

         // 무결성검사
         if(password != null && password.length > 0){
         
            SEQUENCE     keyDerivationAlg = (SEQUENCE)keyStore.getComponentAt(1);
            OctetString  parameter        = (OctetString)keyDerivationAlg.getComponentAt(1);
            OctetString  macValue         = (OctetString)keyStore.getComponentAt(2);
            byte[]  salt = (byte[])parameter.getValue();

            RawSecretKey pbeKey = makeKey(password, salt);

            Mac mac;
            try{
               mac = Mac.getInstance("HmacSHA", "JLOCK");
               mac.init(pbeKey);
            }catch(Exception e1){
               throw new NoSuchAlgorithmException("Hmac을 초기화할 수 없습니다. ");
            }
            mac.update(DERCoder.encode(keyStoreRecords));
            byte[] newMac = mac.doFinal(DERCoder.encode(keyDerivationAlg));

            // 두 해쉬를 비교합니다.
            if(!BlockUtil.equals((byte[])macValue.getValue(), newMac)){
               throw new IOException("무결성 검증이 실패하였습니다. Hmac이 유효하지 않습니다. ");
            }
         }

         // 키저장소 기록을 해석한다.
         for(int i = 0 ; i < keyStoreRecords.countComponents() ; i++){
            SEQUENCE keyStoreRecord = (SEQUENCE)keyStoreRecords.getComponentAt(i);
            OctetString     alias         = (OctetString)keyStoreRecord.getComponentAt(0);
            SEQUENCE keyStoreEntry = (SEQUENCE)keyStoreRecord.getComponentAt(1);
            entryTable.put(new String((byte[])alias.getValue()), keyStoreEntry);
         }
         
      }catch(ASN1Exception e2){
         throw new IOException("ASN1Exception: " + e2.getMessage());
      }
      //--[Java API Specification]--------------------------
      }
      //-----------------------------------------------------
}
/**
 * 메모리기반 키 저장소에 인증서를 추가합니다. 
 * 만약 명칭으로 된 인증서가 이 키 저장소에 이미 존재하는 경우에는, 그 입력값이 지정 인증서로 변경됩니다. 
 * 지정한 명칭이 이미 키 항목으로 사용중이면 예외가 발생합니다.
 * @param      alias   인증서용 명칭
 * @param      cert   인증서 정보
 * @throws     KeyStoreException 명칭이나 인증서가 없거나, 명칭이 이미 키 항목으로 사용중인 경우
 */
public void engineSetCertificateEntry(String alias, Certificate cert)
   throws KeyStoreException{
   //--[Java API Specification] ------------------------------
   if(alias == null)
       throw new KeyStoreException("명칭(alias)이 명시되어야 합니다. ");
   if(cert == null)
       throw new KeyStoreException("인증서가 명시되어야 합니다. ");
   //---------------------------------------------------------
   if(engineIsKeyEntry(alias))
      throw new KeyStoreException("지정한 명칭은 이미 다른 키에서 사용중입니다. ");

   SEQUENCE keyStoreEntry = new SEQUENCE();
   keyStoreEntry.addComponent(getCurrentDateAsn1());  // 생성일자

   SEQUENCE certificateSeq = new SEQUENCE();
   ASN1 certificate;
   try{
      certificate = DERCoder.decode(cert.getEncoded());
   }catch(kr.co.dratelix.security.cert.CertificateEncodingException e1){
      throw new JlockErrorException("CertificateEncodingException: " + e1.getMessage());
   }catch(ASN1Exception e2){
      throw new JlockErrorException("ASN1Exception: " + e2.getMessage());
   }
   certificateSeq.addComponent(certificate);
   keyStoreEntry.addComponent(new ConSpec(3, certificateSeq, false));      
   entryTable.put(alias, keyStoreEntry);
}
/**
 * 메모리기반 저장소에 PKCS#8 EncryptedPrivateKeyInfo로 인코딩된 개인키를 추가합니다. 
 * 만약 명칭으로 된 항목이 저장소에 이미 존재한다면, 주어진 키로 변경됩니다. 
 * @param      alias   인증서용 명칭
 * @param      key   저장할 키 정보 (PKCS#8 EncryptedPrivateKeyInfo)
 * @param      chain   이 키에 묶여있는 인증서 체인 정보
 * @throws     KeyStoreException 명칭이나 키가 없거나, 키가 PKCS#8 EncryptedPrivateKeyInfo가 아닌 경우 예외가 발생합니다.
 */
public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
   throws KeyStoreException{
   
   //--[Java API Specification] ------------------------------
   if(alias == null)
       throw new KeyStoreException("명칭(alias)이 명시되어야 합니다. ");
   if(key == null || key.length == 0)
       throw new KeyStoreException("키가 명시되어야 합니다.. ");
   //---------------------------------------------------------

   SEQUENCE keyStoreEntry = new SEQUENCE();
   keyStoreEntry.addComponent(getCurrentDateAsn1());  // 생성일자

   // byte[] --> PKCS8EncPrivateKeyInfo -> ASN1
   try{
      PKCS8EncPrivateKeyInfo encPrivKeyInfo = new PKCS8EncPrivateKeyInfo(key);
      keyStoreEntry.addComponent(new ConSpec(2, encPrivKeyInfo.toASN1(), false));
   }catch(InvalidKeyException e1){
      throw new KeyStoreException("키가 PKCS#8 EncryptedPrivateKeyInfo가 아닙니다. ");
   }
 
   // 인증서 체인 추가
   SEQUENCE certificateChain = new SEQUENCE();
   if(chain != null && chain.length > 0 && chain[0] != null){
      for(int i = 0 ; i < chain.length ; i++){
         try{
            ASN1 certificate = DERCoder.decode(chain[i].getEncoded());
            certificateChain.addComponent(certificate);
         }catch(CertificateEncodingException e2){
            throw new JlockErrorException("CertificateEncodingException: " + e2.getMessage());
         }catch(ASN1Exception e3){
            throw new JlockErrorException("ASN1Exception: " + e3.getMessage());
         }
      }
   keyStoreEntry.addComponent(new ConSpec(3, certificateChain, false));
   }
   entryTable.put(alias, keyStoreEntry);
}
/**
 * 저장소에 비밀키 또는 개인키를 추가합니다. 
 * PKCS8EncPrivateKeyInfo는 그대로 저장되며, 그 외의 키는 패스워드로 유도한 키(TripleDES)로 암호화하여 저장됩니다. 
 * 만약 명칭으로 된 항목이 저장소에 이미 존재한다면, 주어진 키로 변경됩니다. 
 * @param      alias   인증서용 명칭
 * @param      key   저장할 키 정보(비밀키나 개인키)
 * @param      password 키를 암호화하기 위해 사용될 패스워드, key가 PKCS8EncPrivateKeyInfo이면 패스워드를 무시합니다. 
 * @param      chain   이 키에 묶여있는 인증서 체인 정보
 * @throws     KeyStoreException 명칭, 키 또는 필요한 패스워드가 없거나, 알 수 없는 키 타입인 경우 예외를 발생합니다.
 */
public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
   throws KeyStoreException{
   
   //--[Java API Specification] ----------------------------------------------------
   if(alias == null)      throw new KeyStoreException("명칭(alias)이 명시되어야 합니다. ");
   if(key == null)        throw new KeyStoreException("키가 명시되어야 합니다.. ");
   //---------------------------------------------------------------------------------

   byte recordType;

   // EncryptedPrivateKeyInfo인지 아닌지 알아냄
   if(key instanceof PKCS8EncPrivateKeyInfo){
      recordType = ENC_PRIVATE_KEY_RECORD;
   }else{
      // 암호화하여 저장하므로 패스워드가 필요함
      if(password == null)
         throw new KeyStoreException("패스워드가 명시되어야 합니다. ");
      if(key.getClass() == RawSecretKey.class){
         recordType = SECRET_KEY_RECORD;
      // 비밀키가 아닌 경우 개인키인지 확인
      }else{
         try{
            PKCS8PrivateKeyInfo.getPrivateKey(key.getEncoded());
            recordType = PRIVATE_KEY_RECORD;
         }catch(InvalidKeyException e1){
            e1.printStackTrace();
            throw new KeyStoreException("알 수 없는 비밀키 타입입니다. ");
         }
      }
   }

   SEQUENCE keyStoreEntry = new SEQUENCE();
   keyStoreEntry.addComponent(getCurrentDateAsn1());  // 생성일자

   // EncryptedPrivateKeyInfo인 경우
   if(recordType == ENC_PRIVATE_KEY_RECORD){
      // PKCS8EncPrivateKeyInfo로 부터 ASN1(ENC_PRIVATE_KEY_RECORD)를 생성
      keyStoreEntry.addComponent(new ConSpec(2, ((PKCS8EncPrivateKeyInfo)key).toASN1(), false));
   // EncryptedPrivateKeyInfo가 아닌 경우
   }else{
      // 암호화된 키 정보 만들기
      byte[] salt = generateSalt();
      RawSecretKey pbeKey = makeKey(password, salt);                  // PBE KeyParamSpec으로 부터 SecretKey 생성
      byte[] encKeyBytes = symCipher(ENCRYPT, key, pbeKey.getEncoded());   // TripleDES로 키 데이터를 암호화
   
      ASN1 encAlgorithm = createPKCS5AlgorithmID(salt);        // AlgorithmIdentifier 생성
      OctetString encryptedKey = new OctetString(encKeyBytes);       // encryptedData 생성
   
      SEQUENCE encryptedKeyInfo = new SEQUENCE();                // 암호화된 키 정보 생성
      encryptedKeyInfo.addComponent(encAlgorithm);
      encryptedKeyInfo.addComponent(encryptedKey);

      // SecretKey 레코드를 추가
      if(recordType == SECRET_KEY_RECORD)
         keyStoreEntry.addComponent(new ConSpec(0, encryptedKeyInfo, false));

      // PrivateKey 레코드를 추가
      if(recordType == PRIVATE_KEY_RECORD)
         keyStoreEntry.addComponent(new ConSpec(1, encryptedKeyInfo, false));
   }

   // 인증서 체인 추가
   if(chain != null && chain.length > 0 && chain[0] != null){
      SEQUENCE certificateChain = new SEQUENCE();
      for(int i = 0 ; i < chain.length ; i++){
         try{
            ASN1 certificate = DERCoder.decode(chain[i].getEncoded());
            certificateChain.addComponent(certificate);
         }catch(CertificateEncodingException e2){
            throw new JlockErrorException("CertificateEncodingException: " + e2.getMessage());
         }catch(ASN1Exception e3){
            throw new JlockErrorException("ASN1Exception: " + e3.getMessage());
         }
      }
      keyStoreEntry.addComponent(new ConSpec(3, certificateChain, false));
   }
   entryTable.put(alias, keyStoreEntry);
}
/**
 * 메모리상의 저장소의 입력된 항목 (비밀키, 개인키, 인증서) 갯수를 반환.
 * @return     이 키 상의 저장소에 있는 항목의 갯수
 */
public int engineSize(){
   return entryTable.size();
}
/**
 * 지정된 password로 메모리상의 저장소를 스트림에 저장합니다. 스트림을 위한 무결성 체크가 password를 이용해 계산됩니다. 패스워드가 지정되지 않으면 오류입니다.
 * @param      stream   키 저장소를 기록할 출력 스트림
 * @param      password   메모리기반 저장소에 대해 무결성을 검사하는데 사용하는 패스워드
 * @throws IOException	  패스워드가 지정되지 않았거나 기록에 실패한 경우에 발생합니다.
 * @throws NoSuchAlgorithmException	  무결성 검사를 하는데 필요하게 되는 알고리즘을 찾을 수 없을 경우에 발생합니다.
 */
public void engineStore(OutputStream stream, char[] password)
   throws IOException, NoSuchAlgorithmException, CertificateException{

   //--[Java API Specification]--------------------
   if(password == null || password.length == 0)
      throw new IOException("패스워드가 명시되어야 합니다. ");
   //----------------------------------------------

   byte[] salt       = generateSalt();                  // 첨가문
   RawSecretKey pbeKey   = makeKey(password, salt);            // PBE KeyParamSpec으로 부터 SecretKey 생성

   Mac mac;
   try{
      mac = Mac.getInstance("HmacSHA", "JLOCK");
      mac.init(pbeKey);
   }catch(Exception e){
      throw new NoSuchAlgorithmException("Hmac을 초기화할 수 없습니다. ");
   }

   // keyStoreRecords 생성
   SEQUENCE keyStoreRecords = new SEQUENCE();
   Enumeration e = entryTable.keys();
   while(e.hasMoreElements()){
      String aliasStr = (String)e.nextElement();        // entryTable에서 alias를 추출
      OctetString alias = new OctetString(aliasStr.getBytes());
      SEQUENCE keyStoreRecord = new SEQUENCE();
      keyStoreRecord.addComponent(alias);
      keyStoreRecord.addComponent((ASN1)entryTable.get(aliasStr));
      keyStoreRecords.addComponent(keyStoreRecord);
   }
   
   mac.update(DERCoder.encode(keyStoreRecords));
    ASN1 keyDerivationAlg = createPKCS5AlgorithmID(salt);
   byte[] macValue = mac.doFinal(DERCoder.encode(keyDerivationAlg));

   // keyStore 생성
   SEQUENCE keyStore = new SEQUENCE();
   keyStore.addComponent(keyStoreRecords);
   keyStore.addComponent(keyDerivationAlg);
   keyStore.addComponent(new OctetString(macValue));
   stream.write(DERCoder.encode(keyStore));
}
/**
 * 솔트 생성
 */
private byte[] generateSalt(){
   byte[] salt = new byte[saltLength];
   secureRandom.nextBytes(salt);
   return salt;
}
/**
 * 현재 시각을 INTEGER로 반환
 */
private INTEGER getCurrentDateAsn1(){
   Date date = new Date();
   BigInteger time = BigInteger.valueOf(date.getTime());
   return new INTEGER(time);
}
/**
 * 키저장소 기록의 종류를 판단합니다.
 * (KeyEntry, a certificate only, date only or invalid record)
 */
private int getRecordType(SEQUENCE keyStoreEntry){
   if(keyStoreEntry == null) return INVALID_KEYSTORE_RECORD;
   int entryCount = keyStoreEntry.countComponents();  // 1 ~ 3
   if(entryCount > 3 || entryCount < 1)   // 만약 3개 보다 크던지, 1개 보다 작으면 유효한 데이터가 아님..,
      return INVALID_KEYSTORE_RECORD;

   int recordType = -1;
   try{
      if(entryCount == 1) return DATE_ONLY_RECORD;

      ConSpec entryInfo = (ConSpec)keyStoreEntry.getComponentAt(1);
      recordType = entryInfo.getAsn1Type().getTagNumber();
      
   }catch(Exception e1){
      return INVALID_KEYSTORE_RECORD;
   }

   if(recordType == 0) return SECRET_KEY_RECORD;
   if(recordType == 1) return PRIVATE_KEY_RECORD;
   if(recordType == 2) return ENC_PRIVATE_KEY_RECORD;
   if(recordType == 3) return CERTIFICATE_RECORD;
   return INVALID_KEYSTORE_RECORD;
}
/**
 * 대칭형 암호 키를 생성합니다. 
 * PKCS#5 키 생성 알고리즘에 의하여 입력되는 패스워드로 부터 키를 생성합니다.
 * @param      password   패스워드
 * @param      salt   첨가문(salt)
 * @exception  JlockErrorException 키 생성 알고리즘을 초기화할 수 없는 경우
 */
private RawSecretKey makeKey(char[] password, byte[] salt){
   String pwString = new String(password);   // char[]를 byte[]로 바꿈
   byte [] pwBytes = pwString.getBytes(java.nio.charset.StandardCharsets.UTF_8);

   KeyGenerator keyGen = null;
   try{
      keyGen   = KeyGenerator.getInstance("PKCS#5", "JLOCK");
   }catch(Exception e1){
      throw new JlockErrorException("JLOCK 제공자에서 PKCS#5 키 생성 알고리즘을 초기화할 수 없습니다. ");
   }

   // PBE 매개변수
   PBEKeyParameterSpec pbeKeyParamSpec = new PBEKeyParameterSpec(pwBytes, salt, iterationCount, dkLength);
   try{
      keyGen.init(pbeKeyParamSpec, null);
   }catch(InvalidAlgorithmParameterException e2){
      throw new JlockErrorException("PKCS#5 키 생성 알고리즘의 매개변수가 정확하지 않습니다. " + e2.getMessage());
   }
   return (RawSecretKey)keyGen.generateKey();
}
/**
 * 대칭키 암호 / 복호
 * @param      opmode  암호/복호
 * @param      inputKey  암호/복호할 키
 * @param      pbeKeyBytes 암호/복호 키
 */
private byte[] symCipher(int opmode, Key inputKey, byte[] pbeKeyBytes) throws KeyStoreException{

   // PBE 키 앞 24바이트는 TripleDES 키, 이후 8바이트는 iv
   IvParameterSpec ivParamSpec = new IvParameterSpec(pbeKeyBytes, 24, 8); // iv 길이 8바이트
   RawSecretKey secretKey = new RawSecretKey(pbeKeyBytes, 0, 24, "RAW");
   Cipher cipher;
   try{
      cipher   = Cipher.getInstance("DESede/CBC/PKCS5Padding", "JLOCK");
   }catch(NoSuchPaddingException e1){
      throw new KeyStoreException("TripleDES를 PKCS5Padding으로 초기화할 수 없습니다. ");
   }catch(NoSuchAlgorithmException e2){
      throw new KeyStoreException("JLOCK 제공자의 TripleDES 구현을 얻을 수 없습니다. ");
   }catch(NoSuchProviderException e3){
      throw new KeyStoreException("JLOCK 제공자를 찾을 수 없습니다. ");
   }
   try{
      // TripleDES 초기화 (1: 암호화, 2: 복호화)
      if(opmode == ENCRYPT) cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParamSpec, null);
      if(opmode == DECRYPT) cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParamSpec, null);
   }catch(InvalidKeyException e4){
      throw new KeyStoreException("TripleDES 초기화가 실패했습니다. ");
   }catch(InvalidAlgorithmParameterException e5){
      throw new KeyStoreException("TripleDES 초기화가 실패했습니다. ");
   }

   try{
      byte[] inKeyBytes = inputKey.getEncoded();      // inputKey를 byte[]로 얻음
      byte[] outKeyBytes = cipher.doFinal(inKeyBytes); // inKeyBytes 값을 암호/복호화한다
      return outKeyBytes;
   }catch(BadPaddingException e6){
      throw new KeyStoreException("BadPaddingException: " + e6.getMessage());
   }catch(IllegalBlockSizeException e7){
      throw new KeyStoreException("IllegalBlockSizeException: " + e7.getMessage());
   }
}

}
