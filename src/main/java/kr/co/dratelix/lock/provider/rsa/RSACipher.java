/*
 * Implements RSA encryption and decryption with PKCS #1 v1.5 block formatting on top of the key's
 * raw crypt operation. engineSetPadding and engineSetMode choose the padding and an optional fixed
 * block type. engineInit stores exactly one key, public or private, and checks it against that
 * block type if one was already set. engineDoFinal then either applies the raw RSA operation
 * (NoPadding) or routes to coreEncrypt, which cuts input into k-11 byte chunks and pads each into
 * a k byte block, or to coreDecrypt, which expects whole k byte blocks and strips their padding.
 * Block type -1 means the type is derived from which key is held.
 */
package kr.co.dratelix.lock.provider.rsa;

import java.math.BigInteger;

import kr.co.dratelix.javax.crypto.BadPaddingException;
import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.CipherSpi;
import kr.co.dratelix.javax.crypto.NoSuchPaddingException;
import kr.co.dratelix.javax.crypto.ShortBufferException;
import kr.co.dratelix.lock.provider.random.BaseSecureRandom;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.lock.util.SecretObject;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.RSAPrivateKeySpec;
import kr.co.dratelix.security.spec.RSAPublicKeySpec;

/**
 * PKCS #1 v1.5 규격의 암호화, 복호화 기능을 제공하는 클래스입니다.
 */
public class RSACipher extends CipherSpi {

	// 사용할 키
	private RSAPublicKey  pubKey;
	private RSAPrivateKey privKey;
	
	// encrypt/decrypt mode
	private int op_mode;
	
	// PKCS #1 padding
	private int pad = PKCS1Padding;
	
	// block type
	private int block_type = -1;
	
	// secure pseudo-random number generator
	private SecureRandom rand;
	
	// padding 형태
	private static final int PKCS1Padding = 1;
	private static final int NoPadding    = 2;

	// 전자서명, 암호화를 위한 함수
	private byte[] coreCrypt(byte[] in) {
		
		// 암호화
		BigInteger msg = new BigInteger(1, in);
		// BigInteger built with signum 1 reads the input as unsigned. toByteArray may add a zero
		// sign byte, which the check below removes, and it drops leading zero bytes of the value,
		// so the result can be shorter than the modulus length.
		byte[] crypted;
		
		// Uses the public key when present; otherwise privKey must have been set by engineInit.
		if(pubKey != null) {
			crypted = pubKey.crypt(msg).toByteArray();
		}
		else {
			crypted = privKey.crypt(msg).toByteArray();
		}
		// 첫번째 바이트가 0인경우 제거
		if(crypted[0] == 0) {
			byte result[] = new byte[crypted.length - 1];
			System.arraycopy(crypted, 1, result, 0, crypted.length - 1);
			return result;
		}
		else return crypted;
	}
	
	// 복호화를 위한 함수
	private byte[] coreDecrypt(byte[] in) throws BadPaddingException {
		
		int inLen = in.length;
		
		int k = getBlockSize();
		// Ciphertext must be whole k byte blocks, as coreEncrypt produces; a 128 byte modulus
		// accepts 128, 256 and so on. Empty input passes this check and the method returns null.
		if(inLen % k != 0) throw new BadPaddingException("암호화된 메시지가 적절한 길이의 옥텟트를 갖지 않습니다.");
		
		int bc = inLen / k; // 블록의 개수
		byte[] output = null;
		
		for(int n = 0; n < bc; n++) {
			byte[] block = new byte[k];
			System.arraycopy(in, k * n, block, 0, k);
			
			byte eb[] = coreCrypt(block);
			int ebLen = eb.length;
			
			// The leading 00 of a block 00 || BT || PS || 00 || D vanishes in coreCrypt, so a well
			// formed block comes back with k-1 bytes; k bytes means that first octet was non-zero.
			if(ebLen >= k) throw new BadPaddingException("부적당한 PKCS #1 패딩: 선두 0이 없습니다.");
			else if(ebLen >= k - 1) {
				// 첫번째 블럭 타입 검사
				int pos = 0;
				byte bt = eb[pos];
				
				// A type 1 block may be undone only with the public key and a type 2 block only
				// with the private key, matching the keys coreEncrypt uses by default.
				if(bt == 0x01) {
					if(privKey != null) {
						throw new BadPaddingException("PKCS #1 블럭 타입 1은 비밀키 복호화에 부적당합니다.");
					}
				}
				else if(bt == 0x02) {
					if(pubKey != null) {
						throw new BadPaddingException("PKCS #1 블럭 타입 2는 공개키 복호화에 부적당합니다.");
					}
				}
				else throw new BadPaddingException("블럭 타입 " + bt + "는 PKCS #1 블럭 타입으로 부적당합니다.");
				
				if(block_type != -1) {
					// 마지막으로 요청된 PKCS #1 패딩 타입을 검사
					if(block_type != bt) {
						throw new BadPaddingException("PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
					}
				}
				// 패딩 체크
				
				while(true) {
					// Starting after BT, pos walks the padding until the first zero separator;
					// reaching the end without one is a format error. Block type 2 accepts any
					// non-zero padding byte.
					if(++pos >= ebLen) {
						throw new BadPaddingException("암호화 블럭은 부적당한 포맷을 갖고 있습니다.");
					}
					if((eb[pos] & 0x000000ff) == 0x00) break;
					
					if(bt == 0x01) {
						if((eb[pos] & 0x000000ff) != 0xff) {
							throw new BadPaddingException("패딩 바이트 " + (eb[pos] & 0x000000ff) + "는 블럭 타입 1에 부적당합니다.");
						}
					}
				}
				
				// pos - 1 is the padding length. Example: k = 128, eb has 127 bytes, eb[0] = 02,
				// eb[1..8] non-zero and eb[9] = 0 give pos = 9, eight padding bytes, and 127 - 9 -
				// 1 = 117 data bytes.
				if(pos - 1 < 8) throw new BadPaddingException("패딩 문자열은 적어도 8 옥텟트 길이가 되어야 합니다.");
				
				byte[] decrypted = new byte[ebLen - pos - 1];
				System.arraycopy(eb, pos + 1, decrypted, 0, ebLen - pos - 1);
				
				// 안전한 메모리 정리
				SecretObject.clear(eb);
				
				// Each block's data is appended after the earlier blocks' data by enlarging output
				// and copying into its tail.
				if(output != null) {
					output = JlockUtil.resizeArray(output, output.length + decrypted.length);
					System.arraycopy(decrypted, 0, output, output.length - decrypted.length, decrypted.length);
				}
				else {
					output = new byte[decrypted.length];
					System.arraycopy(decrypted, 0, output, 0, decrypted.length);
				}
			}
			else {
				// Fewer than k-1 bytes means BT was also zero and was stripped together with the
				// zero padding, so the remaining bytes are taken as data. For this reason type 0
				// encryption demands data that starts with a non-zero byte.
				if(privKey != null) {
					// 적당하지 않음
					throw new BadPaddingException("PKCS #1 블럭 타입 0은 비밀키 복호화에 부적당합니다.");
				}
				
				// 블럭 타입 확인
				if(block_type != -1) {
					// 마지막으로 요청된 PKCS #1 패딩 타입을 검사
					if(block_type != 0x00) {
						throw new BadPaddingException("PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
					}
				}
				
				if(output != null) {
					output = JlockUtil.resizeArray(output, output.length + eb.length);
					System.arraycopy(eb, 0, output, output.length - eb.length, eb.length);
				}
				else {
					output = new byte[eb.length];
					System.arraycopy(eb, 0, output, 0, eb.length);
				}
			}
		}
		
		return output;
	}
	
	// 암호화를 위한 함수
	private byte[] coreEncrypt(byte[] in) throws BadPaddingException {
		
		int inLen = in.length;
		
		int k = getBlockSize();
		
		// k is the modulus length in bytes, so 41 bytes equals 328 bits.
		if(k < 41) {
			throw new BadPaddingException("모듈러스(modulus)는 적어도 328 비트 이상이어야 합니다.");
		}
		
		// 패딩 추가 후를 감안하여 블럭 갯수를 계산
		int kme = k - 11; // k minus eleven
		// Eleven bytes per block are reserved for 00, BT, the separator and at least eight padding
		// bytes, and bc rounds up. Example: k = 128 gives kme = 117, and 300 input bytes give bc =
		// 3 with a last chunk of 300 - 234 = 66 bytes. Empty input gives bc = 0 and an empty
		// output.
		int bc = (inLen + (kme - 1)) / kme; // 블록의 개수
		
		// 암호화 후
		byte output[] = new byte [k * bc];
		
		// 블럭 타입 결정
		int bt = block_type;
		// Same rule as engineDoFinal: a public key gives type 2 and a private key gives type 1.
		if(bt == -1) { // block type을 지정하지 않은 경우
			bt = (pubKey != null) ? 0x02 : 0x01;
		}
		
		// 암호화 블럭 Eb = 00 || BT || PS || 00 || D 형태
		for(int n = 0; n < bc; n++) {
			byte[] block = null;
			
			// 블록 분할
			if(n + 1 == bc) {
				// 마지막 블록(Last Block)
				int restSize = (inLen - kme * n); // 나머지 갯수
				block = new byte[restSize];
				System.arraycopy(in, inLen - restSize, block, 0, block.length);
			}
			else {
				block = new byte[kme];
				System.arraycopy(in, kme * n, block, 0, block.length);
			}

			int bs = block.length;
			// Padding fills the space the data leaves. With k = 128, a full 117 byte chunk gets 8
			// padding bytes and the 66 byte last chunk gets 59.
			int padSize = k - 3 - bs;
			
			// 암호화 블럭
			byte[] eb = new byte[k];
			eb[0] = (byte) 0x00;
			eb[1] = (byte) bt;
			
			// 패딩 문자열을 생성한다
			byte ps;
			if(bt == 0x02) {
				// 블럭 타입 2: 0이 아닌 난수 패딩
				for(int i = 0; i < padSize; i++) {
					for(;;) {
						// Only the low byte of nextInt is kept, and zero bytes are redrawn because
						// a zero would be read as the separator on decryption. rand must be set,
						// which engineDoFinal ensures for type 2.
						ps = ((byte) rand.nextInt());
						if(ps != 0x00) break;
					}
					
					eb[i + 2] = ps;
				}
			}
			else { // 블럭 타입 0, 1 또는 지정되지 않은 경우
				// Tests block_type rather than bt, so type 0 is used only when explicitly set
				// through engineSetMode; a private key by default gets type 1.
				if(block_type == 0x00) {
					// 블럭타입 0
					if(in[0] == 0x00)
						throw new BadPaddingException("블럭 타입이 0이면 데이터는 0이 아닌 값으로 시작되어야 합니다.");
					ps = 0x00;
				}
				else {
					// 블럭 타입 1 형태의 패딩
					ps = (byte) 0xff;
				}
				
				for(int i = 0; i < padSize; i++) {
					eb[i + 2] = ps;
				}
			}
			
			// 구분자
			eb[padSize + 2] = (byte) 0x00;
			
			// 데이터 복사
			System.arraycopy(block, 0, eb, padSize + 3, bs);
			
			// 암호화
			byte encrypted[] = coreCrypt(eb);
			
			// 안전하게 삭제
			SecretObject.clear(eb);
			
			// 데이터 길이 재조정
			if(encrypted.length < k) {
				// coreCrypt drops leading zero bytes, so a shorter result is right-aligned with
				// zeros to exactly k bytes. coreDecrypt relies on every block being k bytes.
				byte temp[] = new byte [k];
				System.arraycopy(encrypted, 0, temp, k-encrypted.length, encrypted.length);

				// 안전하게 삭제
				SecretObject.clear(encrypted);
				
				// 최종 암호화된 블럭을 값을 복사
				System.arraycopy(temp, 0, output, k * n, k);
			}
			else {
				// 최종 암호화된 블럭을 값을 복사
				System.arraycopy(encrypted, 0, output, k * n, k);
			}
		}
		return output;
		
	}
	
	/* 인터페이스 구현 */
	
	public byte[] engineDoFinal(byte[] in, int inOff, int inLen) throws BadPaddingException {
		byte[] buf = new byte[inLen];
		System.arraycopy(in, inOff, buf, 0, inLen);
		
		// NoPadding applies the raw RSA operation to the whole input at once, with no splitting
		// into blocks.
		if(pad == NoPadding) {
			return coreCrypt(buf);
		}
		else {
			// Any mode other than ENCRYPT_MODE is treated as decryption.
			if(op_mode == Cipher.ENCRYPT_MODE) {
				// 블럭 타입 2일때, 난수 생성기가 주어져 있지 않다면 기본 생성기 사용
				int bt = block_type;
				if(bt == -1) {
					bt = (pubKey != null) ? 0x02 : 0x01;
				}
				if(bt == 0x02 && rand == null) {
					// A default generator seeded with the current time is created only when type 2
					// padding needs random bytes and engineInit got no SecureRandom. It stays in
					// rand until the next init.
					rand = BaseSecureRandom.getDefault();
					rand.setSeed(System.currentTimeMillis());
				}
				return coreEncrypt(buf);
			}
			else {
				return coreDecrypt(buf);
			}
		}
	}
	
	public int engineDoFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws ShortBufferException, BadPaddingException {
		byte[] result = engineDoFinal(in, inOff, inLen);
		// Any failure while copying, such as out being too small from outOff onward, is reported
		// as ShortBufferException.
		try {
			System.arraycopy(result, 0, out, outOff, result.length);
			SecretObject.clear(result);
		} catch(Exception e) {
			throw new ShortBufferException("결과를 갖기에 버퍼가 너무 작습니다.");
		}
		return result.length;
	}
	
	// 본 클래스에서는 지원 되지 않음
	public int engineGetBlockSize() {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}
	
	// 본 클래스에서는 지원 되지 않음
	public byte[] engineGetIV() {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}
	
	// 출력 크기는 제공하지 않음
	public int engineGetOutputSize(int inputLen) {
		// Returns 0 instead of an estimate, so callers cannot size an output buffer from this
		// method.
		return 0;
	}
	
	// 본 클래스에서는 지원 되지 않음
	public AlgorithmParameters engineGetParameters() {
		return null;
	}
	
	public int engineGetState() {
		return op_mode;
	}
	
	/**
	 * The parameters are ignored; only mode, key and random are used.
	 */
	public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
		engineInit(opmode, key, random);
	}
	
	public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		op_mode = opmode;
		rand    = random;
		
		// Both keys are cleared first, so a key from an earlier init never survives alongside the
		// new one.
		pubKey = null;
		privKey = null;
		
		try {
			// The provider's own key classes are used as given and are tested before the interface
			// types, which get wrapped. Specs are converted, and any other PublicKey or PrivateKey
			// is rebuilt from its encoded form.
			if(key instanceof RSAPublicKey) {
				pubKey = (RSAPublicKey) key;
			}
			else if(key instanceof RSAPrivateKey) {
				privKey = (RSAPrivateKey) key;
			}
			else if(key instanceof RSAPrivateKeySpec) {
				privKey = new RSAPrivateKey((RSAPrivateKeySpec) key);
			}
			else if(key instanceof kr.co.dratelix.security.interfaces.RSAPrivateKey) {
				privKey = new RSAPrivateKey((kr.co.dratelix.security.interfaces.RSAPrivateKey) key);
			}
			else if(key instanceof RSAPublicKeySpec) {
				pubKey = new RSAPublicKey((RSAPublicKeySpec) key);
			}
			else if(key instanceof kr.co.dratelix.security.interfaces.RSAPublicKey) {
				pubKey = new RSAPublicKey((kr.co.dratelix.security.interfaces.RSAPublicKey) key);
			}
			else if(key instanceof PrivateKey) {
				privKey = new RSAPrivateKey(key.getEncoded());
			}
			else if(key instanceof PublicKey) {
				pubKey = new RSAPublicKey(key.getEncoded());
			}
			else {
				throw new InvalidKeyException("RSA 키가 아닙니다.");
			}
		} catch(InvalidKeyException e1) {
			throw e1;
		} catch(Exception e2) {
			// Any other failure while building the key is reported as InvalidKeyException with the
			// cause's text.
			throw new InvalidKeyException("RSA 키를 초기화할 수 없습니다: " + e2.toString());
		}
		
		// operation mode로 적합한지 검사
		if(pad == PKCS1Padding && (block_type != -1)) {
			// block type을 지정한 경우 공개/비밀키와의 부합성 검사
			if(opmode == Cipher.ENCRYPT_MODE) {
				// This pairing check runs only when engineSetMode fixed a block type before init.
				// With -1 no check is needed, because the type then follows the key.
				if(block_type == 0x02) {
					if(privKey != null) {
						throw new InvalidKeyException("블럭 타입 2의 암호화는 공개키를 사용해야 합니다.");
					}
				}
				else if(pubKey != null) {
					throw new InvalidKeyException("블럭 타입 0 또는 1의 암호화는 비밀키를 사용해야 합니다.");
				}
			}
			else {
				if(block_type == 0x02) {
					if(pubKey != null) {
						throw new InvalidKeyException("블럭 타입 2의 복호화는 비밀키를 사용해야 합니다.");
					}
				}
				else if(privKey != null) {
					throw new InvalidKeyException("블럭 타입 0 또는 1의 암호화는 공개키를 사용해야 합니다.");
				}
			}
		}
	}
	
	public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
		engineInit(opmode, key, random);
	}
	
	/**
	 * "ECB" restores the default of -1. Any other text must parse to the number 0, 1 or 2; for
	 * example, "2" selects random non-zero padding.
	 */
	public void engineSetMode(String mode) throws NoSuchAlgorithmException {
		
		// 기본 블럭 타입(-1) 사용: 공개키는 block type 2, 비밀키는 block type 1
		// 구분자 "ECB" 문자열로 호출할 경우 기본값 사용
		if(mode.equals("ECB")) {
			block_type = -1;
			return;
		}
		
		int mode_no = -1;
		try {
			mode_no = Integer.parseInt(mode);
		} catch(NumberFormatException e) {
			throw new NoSuchAlgorithmException("PKCS1Padding에 맞지 않는 블럭 타입입니다.");
		}
		
		// 블럭 타입은 "0", "1", "2" 3개 중 하나가 되어야 함
		if(mode_no != 0x00 && mode_no != 0x01 && mode_no != 0x02) {
			throw new NoSuchAlgorithmException("블럭 타입은 0, 1, 2 중 하나가 되어야 합니다.");
		}
		
		block_type = mode_no;
	}
	
	public void engineSetPadding(String padding) throws NoSuchPaddingException {
		if(padding.equalsIgnoreCase("PKCS1Padding")) {
			pad = PKCS1Padding;
		}
		else if(padding.equalsIgnoreCase("NoPadding")) {
			pad = NoPadding;
		}
		else {
			throw new NoSuchPaddingException("알 수 없는 패딩: " + padding);
		}
	}
	
	public byte[] engineUpdate(byte[] in, int inOff, int inLen) {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}
	
	public int engineUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}
	
	private int getBlockSize() {
		BigInteger modulus;
		// Requires engineInit first so that one key is set. The bit length is rounded up to bytes:
		// a 1024-bit modulus gives (1024 + 7) / 8 = 128, and a 1023-bit modulus also gives 128.
		if(pubKey != null) {
			modulus = pubKey.getModulus();
		}
		else {
			modulus = privKey.getModulus();
		}
		
		// 비트 수를 바이트 수로 올림 변환
		return (modulus.bitLength() + 7) / 8;
	}
	
	public AlgorithmParameters getParameters() {
		throw new RuntimeException("지원되지 않는 메소드입니다.");
	}
}
