/*
 * Implements a TCP client that frames, encrypts and parses field-indexed messages for one server
 * connection. mf_init must run first: it checks the header parameters, connects, and exchanges a
 * fresh SEED key and IV. The key and IV are RSA-encrypted with a certificate public key and hashed
 * with HAS160, and later bodies in both directions use them. Callers then fill fields with
 * mf_set_tx_data, run one request/reply with mf_do_tx, read reply fields with mf_get_res_data and
 * end with mf_clear. Every frame is a 4-digit ASCII length of the rest, then a 46-byte header
 * (10+4+16+4+1+1+10), then the body.
 */
package kr.co.dratelix.pbf.pg.bbill;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import kr.co.dratelix.jdf.common.Bag;
import kr.co.dratelix.jdf.crypto.CryptoHandler;
import kr.co.dratelix.jdf.crypto.HAS160;
import kr.co.dratelix.jdf.crypto.KcpBase64;
import kr.co.dratelix.jdf.crypto.SEED;
import kr.co.dratelix.jdf.io.IoUtil;
import kr.co.dratelix.jdf.log.Log;
import kr.co.dratelix.jdf.security.KeyHandler;
import kr.co.dratelix.jdf.utils.ByteUtil;
import kr.co.dratelix.jdf.utils.CommonUtil;
import kr.co.dratelix.jdf.utils.RandomUtil;
import kr.co.dratelix.jdf.utils.StringUtil;
import kr.co.dratelix.lock.provider.KCP;

/**
 * Each instance owns one socket, one SEED key/IV pair and one field table, and every call changes
 * these fields without synchronization.
 */
public class C_BB_CLI {

    // ==================================================================================
    // 0. 멤버필드
    // ==================================================================================

    // -- 초기화 파라미터
    private String 				tHomeDir;					// jdf_home 경로정보
    private String 				tKcpIP;					// KCP IP
    private int 				nKcpPort;					// KCP Port
    private String 				tSiteCD;					// 사이트코드
    private String 				tTelMsgType;				// 전문종류
    private String 				t1stBitmap;				// 1비트맵
    private String 				tEncFlag;					// 암호화여부
    private String 				tFSUsed;					// FS사용구분

    // -- jdf_home 정보
    private int 				nLogLevel;				// 로그레벨
	/**
	 * Thirteen spaces until send() overwrites it with System.currentTimeMillis() as text, so log
	 * lines before the first send show a blank trace number.
	 */
	private String				tTraceNo 	= "             ";		// 추적번호

	// -- 로그 정보
	private String 				tFielName 	= "bb_cli";			// 로그에 표시될 파일이름
	private String 				tFilePath;						// 로그파일생성 경로 
	private String 				tKeyStorePath;					// 인증서위치 경로

	// -- 공통헤더 필드
	private byte[] 				baKey;					// 암호화 키
	/**
	 * Set by makeEncryptKey and reused as the SEED-CBC key and IV by generate() and parse() for
	 * every later message on this connection.
	 */
	private byte[] 				baIV;					// 암호화 IV
	/**
	 * Key-exchange payload from makeEncryptKey: one charset digit, then KcpBase64 of "S" +
	 * HAS160(key||IV) + "02" + the RSA ciphertext; set to null after a successful mf_do_tx.
	 */
	private byte[] 				baEncryptKey;			

	// -- 전문수신 정보
	private byte[] 				baMsg;					// 수신 메시지
    private BinBB03App binBB03App;
    private BinBB03Mod binBB03Mod;
    /**
     * Replaced only when a C110 or C430 reply is parsed; other reply types leave the earlier
     * result, and it is null until the first such reply.
     */
    private Bag uParseResult;										// 전송결과

	// 객체 생성
	private InputStream 		oIS 		= null;	
	private OutputStream 		oOS 		= null;
	private Socket 				oConnect 	= null;		

	// 전문번호Bag
	private Bag 				uBodyTable	= new Bag();

	// ==================================================================================
    // 1. 전문세팅 하면서 체크하기위한 변수선언
    // ==================================================================================
	private boolean 			bIsReady 	= true;

	// ==================================================================================
    // 2. 복호화된 데이터 받아오기 함수
    // 	- idx에 해당하는 전문항목의 값을 리턴한다.
    // ==================================================================================
    public String mf_get_res_data (int anIdx){
    	// Result keys are field numbers as decimal strings, so index 5 looks up "5"; this throws
    	// NullPointerException while uParseResult is still null.
    	return (String)uParseResult.get(Integer.toString(anIdx));
    }


	// ==================================================================================
	// 3. 초기화
	// 	- 멤버필드 초기화, 서버 연결 및 키교환
	// ==================================================================================
	public boolean mf_init(String atHomeDir, String atIP, int atPort, String atSiteCD, String atTxType, String at1BitMap, String atEncFlag, String atFSUeed, int anLogLevel){
		KCP.installProvider();
		// 멤버필드 세팅
		tHomeDir		= atHomeDir;
		tKcpIP			= atIP;
		nKcpPort		= atPort;
		tSiteCD			= atSiteCD;
		tTelMsgType		= atTxType;
		t1stBitmap		= at1BitMap;
		tEncFlag		= atEncFlag;						
		tFSUsed			= atFSUeed;
		nLogLevel		= anLogLevel;						
		// Log and key directories sit under the home directory, e.g. "/app" gives "/app/log" and
		// "/app/key" with a "/" separator.
		tFilePath		= tHomeDir+ System.getProperty("file.separator")+ "log";						
		tKeyStorePath	= tHomeDir+ System.getProperty("file.separator")+ "key";						
		
		Log.write(tFilePath,tFielName, "[" + tTraceNo + "]   "+"\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
		
		// Each step runs only if the previous one succeeded, so a bad parameter never opens a
		// socket and a failed connect never tries the key exchange; a socket opened before a
		// failed exchange is released only by mf_clear.
		boolean bIsTrue = true;
	
		// ------------------------------------------------------------------------
		// 1. 파라미터체크
		if(bIsTrue) bIsTrue = initCheckParameter();
		// end if
	
		// 2. conn()
		if(bIsTrue) bIsTrue = connect();
		// end if
	
		// 3. 키교환전문
		if(bIsTrue) bIsTrue = exchangeKey();
		// end if

		if(bIsTrue){														// 초기화 성공
			Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ init succ");
		}else{																// 초기화 실패
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ init fail");
		}// end if
	
		return bIsTrue;
	}

	// ==================================================================================
    // 4. 파라미터 체크
    // 	- 파라미터값 5개 유무체크
    // ==================================================================================
    private boolean initCheckParameter () {
    	
    	// Checks the five header values in this order and stops at the first that
    	// StringUtil.isMeaningless rejects; host, port and home directory are not checked here, so
    	// a bad host only shows up as a connect failure.
    	if (StringUtil.isMeaningless(tSiteCD)) {
            Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 파라미터체크오류    site_cd=[" + tSiteCD + "]");
            return false;
        }// end if
    	
    	if (StringUtil.isMeaningless(tTelMsgType)) {
            Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 파라미터체크오류    전문종류=[" + tTelMsgType + "]");
            return false;
        }// end if

        if (StringUtil.isMeaningless(t1stBitmap)) {
            Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 파라미터체크오류    1비트맵=[" + t1stBitmap + "]");
            return false;
        }// end if

        if (StringUtil.isMeaningless(tEncFlag)) {
            Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 파라미터체크오류    암호화여부=[" + tEncFlag + "]");
            return false;
        }// end if
        
        if (StringUtil.isMeaningless(tFSUsed)) {
            Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 파라미터체크오류    FS사용구분=[" + tFSUsed + "]");
            return false;
        }// end if
        return true;
    }

	// ==================================================================================
    // 5. conn()
    // 	- socket통신 초기화, 세팅 및 서버와 연결
    // ==================================================================================
    private boolean connect(){
    	
		boolean bIsTrue = true;
		try{
			oConnect 	= new Socket(tKcpIP , nKcpPort);			
			oIS 		= oConnect.getInputStream();
			oOS 		= oConnect.getOutputStream();	
			// The timeout is set after the constructor has connected, so it bounds later reads and
			// recv's polling deadline, not the connect itself.
			oConnect.setSoTimeout(30000);

			// 로그기록
			Log.writeInfo(tFilePath,tFielName, nLogLevel,"["+tTraceNo+"] ▷ conn succ");
		}catch(IOException e){
			// 로그기록
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ conn fail    ip=[" + tKcpIP + "] port=[" + nKcpPort + "]");
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ exp=["+CommonUtil.getStackTrace(e)+"]");

			// UnknownHostException is an IOException, so an unresolvable host also ends here and
			// makes mf_init return false.
			bIsTrue = false;      
		}// end try-catch

		return bIsTrue;
	}

	// ==================================================================================
    // 6. send()
    // 	- 송신전문 전송
    // ==================================================================================
    private boolean send(byte[] abaMsg){
    	// A new trace number per send makes a request and its reply share one number in the log,
    	// while the key exchange and each transaction get different ones.
    	tTraceNo = Long.toString(System.currentTimeMillis());
    	try{
    		// The message already carries its 4-digit length prefix, so it is written whole and
    		// flushed at once.
    		oOS.write(abaMsg);
        	oOS.flush(); 

			// 로그기록
            Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ send succ");
			Log.writeDebug(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ send msg=\n[" + StringUtil.convertByte2String(abaMsg) + "]");

        }catch (IOException e){
			// 로그기록
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ send fail");
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ exp=["+CommonUtil.getStackTrace(e)+"]");
            return false;
        }// end try-catch

		return true;
	}

	// ==================================================================================
    // 7. recv()
    // 	- 수신전문 수신
    // ==================================================================================
    private boolean recv(){
    	int readBytes 	= 0;
        int nBytes 		= 0;
    	try{
    		// 응답이 없으면 소켓 타임아웃만큼만 기다린다.
    		long nDeadline = System.currentTimeMillis() + oConnect.getSoTimeout();
    		while(true){
				if(oIS.available() > 0) break;
				if(System.currentTimeMillis() > nDeadline) throw new java.net.SocketTimeoutException("recv timeout");
				Thread.sleep(10);
			}// end while

			BufferedInputStream oBIS 	= new BufferedInputStream(oIS);

            byte[] baTemp 	= new byte[4];
            oBIS.read(baTemp, 0, 4);
            // The first 4 bytes are the ASCII decimal length of what follows, e.g. "0123" means
            // 123 more bytes; non-digits make parseInt throw, which is caught and returns false.
            int nMsgLength 	= Integer.parseInt(new String(baTemp));
            baTemp = null;

            baMsg = new byte[nMsgLength];
        	// read may return fewer bytes than asked, so this loops until the full length is in
        	// baMsg; -1 means the peer closed the stream and is turned into an IOException.
        	while(readBytes < nMsgLength){
				// 전문을 읽는다.
				nBytes = oBIS.read(baMsg, readBytes, nMsgLength - readBytes);
				if(nBytes >= 0){
					// 정상
				}else{
					// 전문을 읽을 수 없음.
					throw new IOException("socket_disconnection.");
				}// end if

				readBytes += nBytes;
			}// end while

			// 로그기록
            Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ recv succ");
            Log.writeDebug(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ recv msg=\n[" + StringUtil.convertByte2String(baMsg) + "]");
        }catch (Exception e){
			// 로그기록
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ recv fail");
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ exp=["+CommonUtil.getStackTrace(e)+"]");
            return false;
        }// end try-catch

		return true;
	}

	// ==================================================================================
    // 8. parse()
    // 	- 수신전문 파싱
    // ==================================================================================
    private boolean parse(){
    	// Fixed header offsets: site code 0-9, message type 10-13, bitmap 14-29, response code
    	// 30-33, two flag bytes 34-35, terminal id 36-45, body from 46; a frame shorter than 34
    	// bytes throws ArrayIndexOutOfBoundsException here, which this method does not catch.
    	int nIndex = 0;
    	int nBodyLength = 0;
        byte[] nKCPBase64EncCharSet = new byte[1];
    	String tResCD = "";

        // 사이트코드(10) skip
        for (int nHeadSkip=0; nHeadSkip<10; nHeadSkip++) nIndex++;

        // 전문구분
        byte[] baTemp = new byte[4];
        for (int nTypeIdx=0; nTypeIdx<4; nTypeIdx++) baTemp[nTypeIdx] = baMsg[nIndex++];
        String tMsgType = StringUtil.convertByte2String(baTemp);
        baTemp = null;
        
        // 1비트맵 skip
        for (int nSkipIdx2=0; nSkipIdx2<16; nSkipIdx2++) nIndex++;

        // 응답코드
        baTemp = new byte[4];
        for (int nCodeIdx=0; nCodeIdx<4; nCodeIdx++) baTemp[nCodeIdx] = baMsg[nIndex++];
        tResCD = StringUtil.convertByte2String(baTemp);
        baTemp = null;

        // 암호화여부
        for (int nSkipIdx4=0; nSkipIdx4<1; nSkipIdx4++) nIndex++;

        // 압축구분
        for (int nSkipIdx5=0; nSkipIdx5<1; nSkipIdx5++) nIndex++;

        // 단말기고유ID skip
        for (int nSkipIdx6=0; nSkipIdx6<10; nSkipIdx6++) nIndex++;

		// 전문바디
		nBodyLength = baMsg.length - nIndex;
		byte[] baBase64EncBody = new byte[nBodyLength];
		for (int nBodyIdx=0; nBodyIdx<nBodyLength; nBodyIdx++) baBase64EncBody[nBodyIdx] = baMsg[nIndex++];

		// 전문 복호화
		if(!tMsgType.equals("0810")){

			// 수신전문 키로 Base64디코딩   0~1bytes=KCP Base64인코딩character_set
			nKCPBase64EncCharSet[0] = baBase64EncBody[0];
            // The first body byte is the charset digit the sender chose, e.g. a body starting "3"
            // is decoded with charset 3 after that byte is removed.
            int nKCPBase64EncCharSetIdx = Integer.parseInt(new String(nKCPBase64EncCharSet));

			// KCP Base64인코딩character_set제거
			baBase64EncBody = ByteUtil.copyByteArray(baBase64EncBody, 1, baBase64EncBody.length-1);

			// KCP키로 Base64디코딩
			byte[] baBase64DecBody = KcpBase64.decode(baBase64EncBody, nKCPBase64EncCharSetIdx);

			// SEED디코딩
			SEED myseed = new SEED();
			// Needs baKey and baIV from makeEncryptKey, so any non-0810 reply can be parsed only
			// after a successful key exchange on this instance.
			byte[] baSEEDDecBody = myseed.decryptCBC(baKey, baIV, baBase64DecBody);

			// 전문 무결성 체크   HAS160(20bytes)   0~20bytes=HAS160해쉬   20bytes~=전문body
			byte[] baSign = ByteUtil.copyByteArray(baSEEDDecBody, 20);                            // 전문 무결성 확인 값
			// The decrypted plaintext is a 20-byte HAS160 digest followed by the field data, the
			// same layout generate() builds before encrypting.
			byte[] baBody = ByteUtil.copyByteArray(baSEEDDecBody, 20, baSEEDDecBody.length-20);   // 데이터값
			HAS160 has = new HAS160();
			has.update(baBody);
			byte[] baHAS160hash = has.digest();
			// Digests are compared as hex strings; a mismatch returns false before the response
			// code is read and is logged at debug level only.
			if (StringUtil.toHexString(baHAS160hash).equals(StringUtil.toHexString(baSign))){
				// 전문무결성 정상
				Log.writeDebug(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ vrfy succ");
				Log.writeDebug(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ recv msg_body=\n[" + StringUtil.convertByte2String(baBody) + "]");
			}else{
				// 전문무결성 이상
				Log.writeDebug(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▶ vrfy fail    rcv=["+StringUtil.toHexString(baHAS160hash)+"] hash=["+StringUtil.toHexString(baSign)+"]");
				return false;
			}// end if
			
            // C110 전문 파싱
            if (tMsgType.equals("C110")){
            	binBB03App = new BinBB03App();
            	binBB03App.parse(baBody);               
                uParseResult = binBB03App.getBox();
                Log.writeDebug(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ bag_info "+uParseResult.toString());
            // C430 전문 파싱
            }else if (tMsgType.equals("C430")){
            	binBB03Mod = new BinBB03Mod();
            	binBB03Mod.parse(baBody);
            	uParseResult = binBB03Mod.getBox();            	
            }

		}// end if

		// 응답코드
		if (tResCD.equals("0000")){
			Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ resd succ");
			return true;
		}else{
			Log.writeDebug(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▶ resd fail    ["+tResCD+"]");
        	return false;
		}// end if

	} 

	// ==================================================================================
    // 9. exchangeKey()
    // 	- 키교환전문 생성/전송/수신/파싱
    // ==================================================================================
    private boolean exchangeKey(){
    	// The order is required: the key must exist before generateExchangeKey reads baEncryptKey,
    	// and the reply must be received before parse() reads baMsg.
    	boolean bIsTrue = true;
		
    	// ------------------------------------------------------------------------ 
		// 1. 키생성
		if(bIsTrue) bIsTrue = makeEncryptKey();
		// end if

		// 2. 데이터 전송
		if(bIsTrue) bIsTrue = send(generateExchangeKey().getBytes());
		// end if	

		// 3. 데이터 수신
		if(bIsTrue){
			Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ keys send succ");
			bIsTrue = recv();
		}// end if

		// 4. 데이터 파싱
		if(bIsTrue){
			Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ keys recv succ");
			bIsTrue = parse();
		}// end if
		
		if(bIsTrue) Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ keys chck succ");
	
		return bIsTrue;
    }

	// ==================================================================================
    // 10. generateExchangeKey()
    // 	- 키교환전문 생성
    // ==================================================================================
    private String generateExchangeKey(){
		// 키교환전문
    	String tMsgExchangeKey = StringUtil.rightPad(tSiteCD, 10, " ") 
		+ "0800"					// 전문구분
		+ "4000040000000000"		// 1비트맵
		+ StringUtil.repeat(" ", 4) 		// 응답코드            
		+ StringUtil.rightPad("N", 1, " ")  // 암호화여부 : N
		+ StringUtil.rightPad("Y", 1, " ")  // 압축구분 : Y
		+ StringUtil.repeat(" ", 10)		// 단말기 고유ID 
		+ "000002"
        +  (char)28		                    // 필드구분 코드
		+ StringUtil.convertByte2String(baEncryptKey)
        +  (char)28;                        // 필드구분 코드

		// The prefix is the byte length of the rest, left-padded to 4 digits, e.g. 180 bytes gives
		// "0180"; the header matches generateHeader's layout but has fixed type "0800" and
		// encryption flag "N", and the key is wrapped in char 28 separators.
		return StringUtil.leftPad(Integer.toString(tMsgExchangeKey.getBytes().length), 4, "0") + tMsgExchangeKey;
    }

	// ==================================================================================
    // 11. makeEncryptKey()
    // 	- SEED 키/IV 생성 후 키교환용 암호화 키 생성
    // ==================================================================================
    private boolean makeEncryptKey(){
    	// 키생성
		baKey = RandomUtil.getFixValue(16).getBytes();
		baIV = RandomUtil.getFixValue(16).getBytes();
		// Key followed by IV; this one array is both RSA-encrypted and hashed, so the digest
		// covers exactly the bytes that are encrypted.
		byte[] baKeys = ByteUtil.appendByteArray(baKey, baIV);
		byte[] baHAS160Enc = null;
		byte[] baSignedEnc = null;

		// PKI로 키 암호화
		KeyHandler handler = new KeyHandler();
		// The certificate public key is read from the "key" folder under the home directory set in
		// mf_init.
		handler.setKeyStorePath(tKeyStorePath);
		try{
			// Keystore or RSA errors go to the catch below and return false, so exchangeKey sends
			// nothing.
			baSignedEnc = CryptoHandler.encPublicKeyRSA(baKeys, handler.getCertPublicKey());

			// 전문에 담을 키
			// 키무결성값 (HAS160) (20bytes)
			HAS160 has = new HAS160();
			has.update(baKeys);
			baHAS160Enc = has.digest();

			// 키인증서버전   02
			// 키암호화 (RSA)
			// 키무결성값 (HAS160) (20bytes)
			// 데이터암호화 구분값 (ASCII_S)
			// KCP Base64인코딩 (앞 1byte=KCP Base64인코딩character_set, 0-4까지 랜덤값)

			// 키인증서버전   02
            baEncryptKey = ByteUtil.appendByteArray("02".getBytes(), baSignedEnc);
            
			// 키무결성값 (HAS160) (20bytes)
            baEncryptKey = ByteUtil.appendByteArray(baHAS160Enc, baEncryptKey);

			// 데이터암호화 구분값 (ASCII_S)
            baEncryptKey = ByteUtil.appendByteArray("S".getBytes(), baEncryptKey);

            // KCP Base64인코딩 (앞 1byte=KCP Base64인코딩character_set, 0-4까지 랜덤값)
            int nKCPBase64EncCharSetIdx = RandomUtil.nextInt(5);
            baEncryptKey = KcpBase64.encode(baEncryptKey, nKCPBase64EncCharSetIdx);
            baEncryptKey = ByteUtil.appendByteArray(Integer.toString(nKCPBase64EncCharSetIdx).getBytes(), baEncryptKey);

            // key생성 정상
            Log.writeDebug(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ make_keys succ    key_info=["+StringUtil.convertByte2String(baEncryptKey)+"]");
            return true;
		
		}catch(Exception e){
			// key생성 오류
        	Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ make_keys fail    exp=["+CommonUtil.getStackTrace(e)+"]");
			return false;
		}// end try-catch
	}

	// ==================================================================================
    // 12. mf_set_tx_data()
    // 	- 전문에 데이터를 담는다.
    // 	- anIndex : 담을 전문번호
    // 	- anType : 전문항목 유형(A,N,AN,ANS)
    // 	- atValue : 담을 데이터
    // ==================================================================================
    public void mf_set_tx_data (int anIndex, String anType,String atValue){
    	// Checks run in order (index above 0, non-null value, type among A/N/AN/ANS, content for
    	// A/N/AN, per-index byte limit); the first failure logs, sets bIsReady false and stores
    	// nothing, and ANS values get no content check.
    	String tType		= anType;
    	String tValue		= atValue;

    	// 1. 전문세팅 기본체크 (index값, value값, type값)
    	if(anIndex <= 0){
    		Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    index값은 0 이상    index=[" + anIndex + "]");
            bIsReady = false;
            return;
    	}// end if

		if(tValue == null){
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    value=["+tValue+"]");
            bIsReady = false;
            return;
		}// end if

		// Type names are case-sensitive, so "an" is rejected like an unknown type.
		if(StringUtil.isMeaningless(tType) || (!(tType.equals("A") || tType.equals("N") || tType.equals("AN") || tType.equals("ANS")))){
			Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    type=["+tType+"]");
            bIsReady = false;
            return;
		}// end if

		if(tType.equals("A")){
			if(!StringUtil.isAlphaSpace(tValue)){
				Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    type is alpha.. value is invalid. value=["+tValue+"]");
				bIsReady = false;
				return;
			}// end if
		}// end if

		if(tType.equals("N")){
			if(!StringUtil.isNumeric(tValue)){
				Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    type is numeric.. value is invalid. value=["+tValue+"]");
				bIsReady = false;
				return;
			}// end if
		}// end if

		if(tType.equals("AN")){
			if(!StringUtil.isAlphanumericSpace(tValue)){
				Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    type is alpha + numeric.. value is invalid. value=["+tValue+"]");
				bIsReady = false;
				return;
			}// end if
		}// end if
	
		// 2. 전문별 길이체크
		switch(anIndex) {
			case 2:	
				// Limits count bytes in the platform default charset, so a multi-byte character
				// counts several times toward the limit; indexes without a case here have no
				// limit.
				if(tValue.getBytes().length > 6 ){
					Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    전문길이초과    index=["+ anIndex +"]");
					bIsReady = false;
					return;
				}// end if
				break;
			
			case 4:
				if(tValue.getBytes().length > 12 ){
					Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    전문길이초과    index=["+ anIndex +"]");
					bIsReady = false;
					return;										
				}// end if
				break;
				
			case 7:
				if(tValue.getBytes().length > 8 ){
					Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    전문길이초과    index=["+ anIndex +"]");
					bIsReady = false;
					return;													
				}// end if
				break;
	
			case 8:
				if(tValue.getBytes().length > 6 ){
					Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    전문길이초과    index=["+ anIndex +"]");
					bIsReady = false;
					return;		
				}// end if
				break;
	
			case 9:
				if(tValue.getBytes().length > 40 ){
					Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    전문길이초과    index=["+ anIndex +"]");	
					bIsReady = false;
					return;										
				}// end if
				break;
	
			case 10:
				if(tValue.getBytes().length > 3 ){
					Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    전문길이초과    index=["+ anIndex +"]");	
					bIsReady = false;
					return;										
				}// end if
				break;
	
	
			case 11:
				if(tValue.getBytes().length > 2 ){
					Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    전문길이초과    index=["+ anIndex +"]");					
					bIsReady = false;
					return;													
				}// end if
				break;
	
			case 15:
				if(tValue.getBytes().length > 70 ){
					Log.writeError(tFilePath,tFielName, "["+tTraceNo+"] ▶ 전문세팅오류    전문길이초과    index=["+ anIndex +"]");										
					bIsReady = false;
					return;													
				}// end if
				break;
		}

	   	// 3. bag에 저장
	   	uBodyTable.put(Integer.toString(anIndex), tValue);
    }

	// ==================================================================================
    // 13. generateHeader()
    // 	- 전문 해더 생성
    // ==================================================================================
    private String generateHeader(){
    	// Built fresh on each call with the same 46-byte layout parse() reads; generate() calls it
    	// twice, once for the length and once for the text.
    	return StringUtil.rightPad(tSiteCD, 10, " ") 					// 가맹점id
		+ StringUtil.rightPad(tTelMsgType, 4, " ")                      // 전문구분 
		+ StringUtil.rightPad(t1stBitmap, 16, " ")                      // 1비트맵
		+ StringUtil.repeat(" ", 4)                                     // 응답코드
		+ StringUtil.rightPad(tEncFlag, 1, " ")                         // 암호화여부
		+ StringUtil.rightPad(tFSUsed, 1, " ")                          // FSUsed
		+ StringUtil.repeat(" ", 10);									// 단말기고유ID
    }
    
	// ==================================================================================
    // 14. generate()
    // 	- 송신전문 생성
    // ==================================================================================
    private String generate(){

    	// Field 16 is always set to one space, replacing any value the caller gave it.
    	StringBuffer tbStream 			= new StringBuffer();
    	
    	// 더미
    	uBodyTable.put(Integer.toString(16), " "); 
    	
    	// C100 전문은 특정항목을 공백으로 채움
    	if(tTelMsgType.endsWith("C100")){
	    	// For C100 types these fields are forced to one space, overwriting caller values, so
	    	// they always appear in the body.
	    	uBodyTable.put(Integer.toString(3), " "); 
	    	uBodyTable.put(Integer.toString(12), " "); 
	    	uBodyTable.put(Integer.toString(23), " "); 
	    	uBodyTable.put(Integer.toString(24), " "); 
	    	uBodyTable.put(Integer.toString(25), " "); 
	    	uBodyTable.put(Integer.toString(26), " "); 
    	}// end if
    	
		// Fields go out in ascending index order, each followed by char 28, and entries that read
		// as empty are skipped, e.g. 2="12" and 9="ab" give "12", FS, "ab", FS, " ", FS.
		for (int i=1; i<64; i++){
			if(!uBodyTable.getString(Integer.toString(i)).equals("")){				// 세팅된 항목만 전문에 포함
				tbStream.append(uBodyTable.getString(Integer.toString(i)) + (char)28);
			}// end if
		}// end for

		// HAS160
		HAS160 has = new HAS160();
		has.update(tbStream.toString().getBytes());
		byte[] baHAS160Enc = has.digest();
		// The plaintext is the 20-byte HAS160 digest followed by the field text, the layout
		// parse() checks on replies.
		byte[] baBody = ByteUtil.appendByteArray(baHAS160Enc, tbStream.toString().getBytes());

		// SEED암호화
		SEED myseed = new SEED();
		// Every transaction on this connection uses the same key and IV from the key exchange.
		byte[] baSEEDEncBody = myseed.encryptCBC(baKey, baIV, baBody);

		// 송신전문 키로 Base64인코딩
		int nKCPBase64EncCharSetIdx = RandomUtil.nextInt(5);
		byte[] baBase64EncBody = KcpBase64.encode(baSEEDEncBody, nKCPBase64EncCharSetIdx);
		baBase64EncBody = ByteUtil.appendByteArray(Integer.toString(nKCPBase64EncCharSetIdx).getBytes(), baBase64EncBody);

		// The length counts header bytes plus encoded body bytes, e.g. 46 + 300 gives "0346".
		return StringUtil.leftPad(Integer.toString(generateHeader().getBytes().length + baBase64EncBody.length), 4, "0") + generateHeader() + StringUtil.convertByte2String(baBase64EncBody);
    }

	// ==================================================================================
    // 15. mf_do_tx()
    // 	- 전문생성과 전송
    // ==================================================================================
	public boolean mf_do_tx(){
    	boolean bIsTrue = true;

    	// ---------------------------------------------------------------------
    	// 0. 전문체크확인(세팅 오류가 있을 경우 전송X)
    	if(bIsTrue) bIsTrue = bIsReady;

		// 1. 데이터전송
		if(bIsTrue) bIsTrue = send(generate().getBytes());
		// end if

		// 2. 데이터수신
		if(bIsTrue) bIsTrue = recv();
		// end if

		// 3. 데이터파싱
		if(bIsTrue) bIsTrue = parse();
		// end if

    	// ---------------------------------------------------------------------
		// 4. 성공여부출력
		if(bIsTrue) Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ chck succ");

		// 5. 성공하는 경우 body bag 초기화
		if(bIsTrue){
			// Fields are cleared only on success, so after a failure the earlier values stay in
			// the table and are sent again by the next mf_do_tx unless overwritten.
			uBodyTable.clear();
			baEncryptKey 	= null;
			baMsg 			= null;
		}// end if
		
		return bIsTrue;
	}

    // ==================================================================================
    // 16. Close
    // ==================================================================================
	public void mf_clear(){
		// Releases the input and output streams, then the socket, but resets no other state; using
		// the instance again needs a new mf_init, which also exchanges a new key.
		IoUtil.release(oIS);
		IoUtil.release(oOS);
		IoUtil.release(oConnect);		
		Log.writeInfo(tFilePath,tFielName, nLogLevel, "["+tTraceNo+"] ▷ conn close succ");		
	}
}
