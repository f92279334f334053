/*
 * Holds one ASN.1 value both as a decoded ASN1 tree and as the DER bytes behind it. The tree comes
 * from a given ASN1 object, which is encoded once with DERCoder, or from bytes and streams that
 * are decoded. Stream input is sniffed as PEM, with or without a -----BEGIN line, or as raw DER;
 * PEM goes through Base64InputStream, and a TraceInputStream records every byte DERCoder consumes
 * into derEncoded. Fingerprints, getFirstSequence, toByteArray and writeTo read derEncoded, while
 * component access, toString and toASN1 read the tree; the no-argument constructor leaves both
 * null.
 */
package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import kr.co.dratelix.lock.util.Base64InputStream;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;

public class ASN1Info {

    /**
     * 읽어 들인 바이트를 그대로 기록해 두는 InputStream.
     * 복호화 중에 읽은 원본 DER 데이터를 getTracedData()로 다시 얻을 수 있다.
     */
    static class TraceInputStream extends FilterInputStream {
		/**
		 * Copy of every byte handed back by the wrapped stream, starting at 8 KB capacity;
		 * getTracedData returns a snapshot of it.
		 */
		private ByteArrayOutputStream baos;
		final ASN1Info info;

		public TraceInputStream(ASN1Info info, InputStream is) {
		    super(is);
		    this.info = info;
		    this.baos = new ByteArrayOutputStream(8192);
		}

		/**
		 * Records only the count actually read, so a result of 0 or -1 at end of stream adds
		 * nothing.
		 */
		public int read(byte[] b, int off, int len) throws IOException {
		    int i = in.read(b, off, len);
		    if(i > 0)
		    	baos.write(b, off, i);
		    return i;
		}

		/**
		 * Records the single byte unless the end of the stream (-1) was reached.
		 */
		public int read() throws IOException {
		    int i = in.read();
		    if(i != -1)
		    	baos.write(i);
		    return i;
		}

		public byte[] getTracedData() {
		    return baos.toByteArray();
		}
    }

    private static final int DER = 1;
    private static final int PEM = 2;

	/**
	 * Starts as DER (1); encodeStream sets it to PEM (2) when the input is treated as Base64 text,
	 * and the ASN1 constructor leaves it at 1.
	 */
	private int format = 1;

    /**
     * DER bytes of asn1; null after the no-argument constructor or after a failed decode.
     */
    private byte derEncoded[];

    private ASN1 asn1;

    public ASN1Info() {
    }

    /**
     * Any IOException, such as running out of bytes in the middle of an object, is reported as an
     * ASN1Exception.
     */
    public ASN1Info(byte der[]) throws ASN1Exception {
		try {
		    encodeStream(new ByteArrayInputStream(der));
		} catch(IOException e) {
		    throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");
		}
    }

    public ASN1Info(InputStream is) throws IOException, ASN1Exception {
		encodeStream(is);
    }

    /**
     * Encodes the tree once, so the byte-based methods work without encoding it again.
     */
    public ASN1Info(ASN1 asn1) throws ASN1Exception {
		this.asn1 = asn1;
		derEncoded = DERCoder.encode(this.asn1);
    }

    public int countComponents() throws ASN1Exception {
    	return asn1.countComponents();
    }

    /**
     * 이 메소드는 스트림을 닫지 않는다. PEM/RFC1421 형식의 경우에는
     * BASE64로 변환되어야 하기 때문에 InputStream이 곧 DER 형식이라는 보장이 없다. 또한, 신뢰할 수 없는 입력 스트림의 경우, 정상적인 ASN.1
     * 객체인지 확인하는 작업이 필요할 것이다.
     */
    private void encodeStream(InputStream is) throws IOException, ASN1Exception {
		// The pushback buffer is exactly the size of the ten-byte peek, so the whole header can be
		// unread. Short reads are repeated until ten bytes or the end of the stream.
		PushbackInputStream pushbackInStream = new PushbackInputStream(is, 10);
		byte header[] = new byte[10];
		boolean hasHeader = false;
		int headerLength = 0;
		// Fills header until it is full or read returns 0 or -1; headerLength ends as the number
		// of bytes actually read (0 to 10).
		for (int n; headerLength < header.length && (n = pushbackInStream.read(header, headerLength, header.length - headerLength)) > 0; headerLength += n);
		InputStream inStream;
		// Exact ten-character match; shorter input leaves zero bytes in header, so the comparison
		// fails.
		if(new String(header).equals("-----BEGIN")) {
		    hasHeader = true;
		    int i;
		    // Discards the rest of the BEGIN line; a '\n' after '\r' is consumed too, so CRLF
		    // endings are handled.
		    do
		        i = pushbackInStream.read();
		    while(i != '\r' && i != '\n' && i != -1);
		    if(i == '\r')
		    	pushbackInStream.read();
		    format = 2; // PEM
		    inStream = new Base64InputStream(pushbackInStream);
		} else {
		    // Puts all peeked bytes back, so the next peek and the decoder start at the first
		    // byte.
		    pushbackInStream.unread(header, 0, headerLength);
		    int j = pushbackInStream.read();
		    pushbackInStream.unread(j);
		    // A first byte with code 65–77 or 103–122 is taken as Base64 text; anything else,
		    // including -1 for an empty stream, as binary DER.
		    if(j >= 65 && j <= 77 || j >= 103 && j <= 122) {
				format = 2; // PEM
				inStream = new Base64InputStream(pushbackInStream);
		    } else {
				format = 1; // DER
				inStream = pushbackInStream;
		    }
		}
		// On a decode failure both fields are cleared, so no partial result remains when the
		// exception propagates.
		try {
		    TraceInputStream traceInStream = new TraceInputStream(this, inStream);
		    asn1 = DERCoder.decode(traceInStream);
		    derEncoded = traceInStream.getTracedData();
		} catch(ASN1Exception e) {
		    asn1 = null;
		    derEncoded = null;
		    throw e;
		}
		// For input that began with a BEGIN line, skips ten bytes on the underlying stream and
		// then the rest of that line, CRLF included.
		if(hasHeader) {
		    pushbackInStream.skip(10L);
		    int k;
		    do
		        k = pushbackInStream.read();
		    while(k != '\r' && k != '\n' && k != -1);
		    if(k == '\r')
		    	pushbackInStream.read();
		}
    }

    public ASN1 getComponentAt(int i) throws ASN1Exception {
		return asn1.getComponentAt(i);
    }

    /**
     * ASN.1 객체의 Header 부분으로부터 값 부분이 얼마나 되는지 확인(ContentSize = 전체 크기 - HeaderSize)
     * @param pos 바이트 스트림(인코딩된 ASN.1 객체)중 탐색 해야하는 Offset
     * @param ai Primitive ASN.1 객체는 Value 시작 위치, Constructed ASN.1 객체는 첫 컴포넌트의 시작 위치
     * @return ContentSize
     */
    private int getContentSize(byte bs[], int pos, int ai[]) throws ASN1Exception {
		// Reads the length octet at pos and sets ai[0] to the first content byte; the short form
		// 0x05 returns 5 with ai[0] = pos + 1.
		int i = bs[pos++] & 0xff;
        if(i <= 127) {//127이하 길이면 한 옥텟으로 값을 기록한다.
            ai[0] = pos;
            return i;
        }
		// 0x80 (indefinite) scans for the first two consecutive zero bytes and returns their
		// distance from the content start; running off the array becomes an ASN1Exception.
		if(i == 128) {//무한길이 타입
		    ai[0] = pos;
		    int j = pos;
		    try {
				do {
					if(bs[j] == 0 && bs[j + 1] == 0)
					    return j - pos;
					j++;
				} while(true);
		    } catch(Exception e) {
		    	throw new ASN1Exception("ASN.1 무한 길이(indefinite length) 형식에 대한 복호화 오류 발생!");
		    }

		}
		// Long form: 0x82 0x01 0x0A means two length octets, so size = 0x010A = 266 and ai[0]
		// points past them; more than four octets is rejected because size is an int.
		i &= 0x7f;//하위 7 비트는 길이 옥텟의 갯수를 의미
		if(i > 4)
			throw new ASN1Exception("ASN.1 객체의 크기가 너무 큽니다.");
		int size = 0;
		i--;
		do {
			if(i < 0)
				break;
			size = size << 8 | bs[pos++] & 0xff;
			i--;
		} while(true);
		ai[0] = pos;
		return size;
    }

    public byte[] getFingerprint() {
		MessageDigest md;
		try {
		    // MD5 over derEncoded from the JLOCK provider; a missing algorithm or provider becomes
		    // a RuntimeException.
		    md = MessageDigest.getInstance("MD5", "JLOCK");
		} catch(NoSuchAlgorithmException e1) {
		    throw new RuntimeException("MD5 알고리즘을 찾을 수 없습니다.");
		} catch(NoSuchProviderException e2) {
		    throw new RuntimeException("JLOCK 제공자를 찾을 수 없습니다.");
		}
		md.update(derEncoded);
		return md.digest();
    }

    public byte[] getFingerprint(AlgorithmID algid) {
		MessageDigest md;
		try {
		    // Same as the MD5 fingerprint, but with the digest named by algid.getName().
		    md = MessageDigest.getInstance(algid.getName(), "JLOCK");
		} catch(NoSuchAlgorithmException e1) {
		    throw new RuntimeException("해당 알고리즘을 찾을 수 없습니다.");
		} catch(NoSuchProviderException e2) {
		    throw new RuntimeException("JLOCK 제공자를 찾을 수 없습니다.");
		}
		md.update(derEncoded);
		return md.digest();
    }

    public byte[] getFirstSequence() throws ASN1Exception {
		int i = 0;
		// Requires derEncoded to start with SEQUENCE tag 48 (0x30) and a definite length.
		if(derEncoded[i++] != 48)
		    throw new ASN1Exception("SEQUENCE 타입의 객체가 아닙니다.");
		int j = derEncoded[i] & 0xff;
		if(j == 128)
		    throw new ASN1Exception("ASN.1 무한 길이(indefinite length) 형식은 지원하지 않습니다.");
		// j becomes the number of extra length octets: 0x82 gives 2 and the short form gives 0, so
		// startPos = 1 + j + 1 is the first content byte.
		if(j > 128) {
		    j &= 0x7f;
		} else {
		    j = 0;
		}
		int startPos = i + (j + 1);
		// Moves forward to the first 0x30 byte in the outer content, taken as the tag of the inner
		// SEQUENCE.
		for(; derEncoded[startPos] != 48; startPos++);
		i = startPos;
		int contentStart[] = new int[1];
		int contentSize = getContentSize(derEncoded, startPos + 1, contentStart);
		// Copies from that tag through the end of its content: an inner 30 82 01 00 at offset 4
		// gives contentStart 8 and size 256, so 260 bytes.
		byte sequence[] = new byte[(contentSize + contentStart[0]) - i];
		System.arraycopy(derEncoded, i, sequence, 0, (contentSize + contentStart[0]) - i);
		return sequence;
    }

    public int getFormat() {
    	return format;
    }


    public static String print(ASN1 asn1) {
    	return toString(asn1, "");
    }


    public ASN1 toASN1() {
    	return asn1;
    }

    public byte[] toByteArray() {
    	return derEncoded;
    }

    public String toString() {
    	return toString(asn1, "");
    }

    /**
     * Renders each node's own toString on a line; children of a Constructed node are prefixed by
     * an indent that grows four spaces per level, and null renders as an empty string.
     */
    private static String toString(ASN1 asn1, String indent) {
		indent = indent.concat("    ");
		if(asn1 == null) {
		    indent = indent.substring(2);
		    return "";
		}
		StringBuffer sb = new StringBuffer(asn1.toString());
		sb.append("\n");
		if(asn1 instanceof Constructed)
		    try {
				for(int i = 0; i < asn1.countComponents(); i++) {
				    sb.append(indent);
				    sb.append(toString(asn1.getComponentAt(i), indent));
				}

		    } catch(ASN1Exception e) {
		    	// Component access failures are turned into an unchecked exception so that
		    	// toString and print declare none.
		    	throw new RuntimeException(e.toString());
		    }
		indent = indent.substring(2);
		return sb.toString();
    }

    public void writeTo(OutputStream os) throws IOException {
    	// Writes derEncoded, which holds the decoded DER bytes even when the input was PEM.
    	os.write(toByteArray());
    }
}
