package kr.co.dratelix.lock.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Vector;

import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.cert.Certificate;
import kr.co.dratelix.security.cert.CertificateEncodingException;
import kr.co.dratelix.security.cert.CertificateException;

public class JlockUtil {

    /**
     * Joins the encoded text into one Java string expression: each line but the last becomes
     * "line" +, and the last becomes "line";. For example, lines AB and CD give "AB" + and "CD";
     * on two lines.
     */
    private static String base64Format(byte[] base64le) {
	try {
	    BufferedReader breader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(base64le)));
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    PrintWriter writer = new PrintWriter(baos);
	    String str = null;
	    String line;
	    while ((line = breader.readLine()) != null) {
		if (str != null)
		    writer.println("\"" + str + "\" +");
		str = line;
	    }
	    // The last line ends with ';' rather than '+', so the output can be pasted as a complete
	    // statement.
	    writer.println("\"" + str + "\";");
	    writer.flush();
	    return new String(baos.toByteArray());
	} catch (IOException ioe) {
	    return null;
	}
    }

    public static byte[] base64ToBytes(String base64) {
	try {
	    byte[] bytes = base64.getBytes();
	    return decodeBase64(bytes);
	} catch (Base64Exception e) {
	    return null;
	}
    }
    
    public static int[] base64ToInts(String base64) {
	try {
	    byte[] bytes = base64.getBytes();
	    byte[] base64le = decodeBase64(bytes);
	    // Four bytes go into each int. Trailing bytes that don't fill an int are dropped, so 10
	    // decoded bytes give 2 ints.
	    int size = base64le.length / 4;
	    int[] base64int = new int[size];
	    BlockUtil.bytesToIntsBE(base64le, 0, base64int, 0, size);
	    return base64int;
	} catch (Base64Exception e) {
	    return null;
	}
    }

    public static byte[] decodeBase64(byte[] bytes) throws Base64Exception {
	Base64InputStream b64is = new Base64InputStream(new ByteArrayInputStream(bytes));
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	byte[] base64le = new byte[1024];
	try {
	    int i;
	    // Stops on 0 as well as -1, so a read that returns no bytes also ends the decoding.
	    while ((i = b64is.read(base64le)) > 0)
		baos.write(base64le, 0, i);
	} catch (IOException ioe) {
	    throw new Base64Exception(ioe.getMessage());
	}
	return baos.toByteArray();
    }

    public static byte[] encodeBase64(byte[] bytes) {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	// Encodes without line feeds, giving one continuous line of Base64.
	Base64OutputStream b64os = new Base64OutputStream(baos, false);
	try {
	    b64os.write(bytes);
	    b64os.flush();
	    return baos.toByteArray();
	} catch (IOException ioe) {
	    throw new JlockErrorException(ioe);
	}
    }
    
    public static byte[] encodeBase64(byte[] bytes, boolean lineFeed) {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	Base64OutputStream b64os = new Base64OutputStream(baos, lineFeed);
	try {
	    b64os.write(bytes);
	    b64os.flush();
	    return baos.toByteArray();
	} catch (IOException ioe) {
	    throw new JlockErrorException(ioe);
	}
    }

    /**
     * Blocks until every byte of data is filled, because a single read may return fewer. Throws
     * EOFException if the stream ends first. An empty array returns at once, since a zero-length
     * read returns 0.
     */
    public static void fillArray(byte[] data, InputStream is) throws IOException {
	int offset = 0, read = 0, remaining = data.length;
	while (true) {
	    read = is.read(data, offset, remaining);
	    if (read < 0)
		throw new EOFException();
	    offset += read;
	    remaining -= read;
	    if (remaining <= 0)
		break;
	}
    }

    public static Vector getVector(Object objects[]) {
	return new ArrayVector(objects);
    }

    /**
     * Reads until end of stream. The stream is left open for the caller.
     */
    public static byte[] readStream(InputStream is) throws IOException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
	byte buffer[] = new byte[10240];
	while (true) {
	    int read = is.read(buffer);
	    if (read == -1)
		break;
	    baos.write(buffer, 0, read);
	}
	return baos.toByteArray();
    }

    /**
     * size를 조정함
     */
    public static byte[] resizeArray(byte[] b, int size) {
	// Truncates or pads with zeros. For example, 3 bytes resized to 5 gain two trailing zeros. A
	// negative size throws NegativeArraySizeException.
	byte re[] = new byte[size];
	System.arraycopy(b, 0, re, 0, Math.min(size, b.length));
	return re;
    }

    /**
     * size를 조정함
     */
    public static Object[] resizeArray(Object[] b, int size) {
	// Keeps the runtime component type, so a String[] comes back as a String[] padded with nulls,
	// and the caller can cast it.
	Object[] re = (Object[]) Array.newInstance(b.getClass().getComponentType(), size);
	System.arraycopy(b, 0, re, 0, Math.min(size, b.length));
	return re;
    }

    public static Object[] toArray(Vector vector) {
	Object array[] = new Object[vector.size()];
	vector.copyInto(array);
	return array;
    }

    public static Object[] toArray(Vector vector, Class<?> elementClass) {
	// elementClass must accept every element, or copyInto throws ArrayStoreException.
	Object array[] = (Object[]) Array.newInstance(elementClass, vector.size());
	vector.copyInto(array);
	return array;
    }

    public static String toBase64String(byte[] bytes) {
	return toBase64String(bytes, false);
    }

    public static String toBase64String(byte[] bytes, boolean addQuotes) {
	byte[] base64le = encodeBase64(bytes);
	if (addQuotes)
	    return base64Format(base64le);
	return new String(base64le);
    }

    /**
     * Returns the digit value of c in the radix, or -1. For example, 'f' in radix 16 gives 15, and
     * 'g' in radix 16 gives -1.
     */
    public static int toByte(char c, int radix) {
	int i = -1;
	if (c >= '0' && c <= '9')
	    i = c - '0';
	else if (c >= 'A' && c <= 'Z')
	    i = c - 'A' + 10;
	else if (c >= 'a' && c <= 'z')
	    i = c - 'a' + 10;
	if (i >= 0 && i < radix)
	    return i;
	return -1;
    }

    /**
     * Characters that are not hex digits are skipped, even between the two digits of a byte. So
     * "0A:ff" and "0:A ff" both give {0x0A, 0xFF}. A leftover odd digit is dropped.
     */
    public static byte[] toByteArray(String str) {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	int i = str.length();
	int j = -1;

	for (int index = 0; index < i; index++) {
	    int k = -1;
	    if (j == -1)
		j = toByte(str.charAt(index), 16);
	    else
		k = toByte(str.charAt(index), 16);

	    if (j != -1 && k != -1) {
		// The first digit read is the high nibble.
		int b = (j << 4) | k;
		baos.write(b);
		j = k = -1;
	    }
	}
	return baos.toByteArray();
    }

    /**
     * A null caption falls back to PRIVACY-ENHANCED MESSAGE. With oneLine true the bytes are
     * written as given, without Base64 encoding.
     */
    public static String toPem(byte[] encoded, String caption, boolean oneLine) {
	ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
	// Writes to a ByteArrayOutputStream only throw IOException by signature, so the catch leaves
	// an empty or partial string.
	try {
	    String br = System.getProperty("line.separator");
	    caption = caption == null ? "PRIVACY-ENHANCED MESSAGE" : caption;
	    baos.write(("-----BEGIN " + caption + "-----" + br).getBytes());
	    if (!oneLine) {
		byte[] base64le = encodeBase64(encoded, true);
		baos.write(base64le);
	    } else {
		baos.write(encoded);
	    }
	    // The footer starts with a line separator so that it sits on its own line after the body.
	    baos.write((br + "-----END " + caption + "-----" + br)
		    .getBytes());
	} catch (IOException ioe) {
	    /* ignore */
	}
	return new String(baos.toByteArray());
    }
    
    /**
     * X.509 인증서를 PEM 형식으로 만들어 줍니다.
     * @param cert 만들고자 하는 인증서
     * @return PEM 형식 문자열
     */
    public static String toPem(Certificate cert) {
	try {
	    return toPem(cert.getEncoded(), "CERTIFICATE", false);
	} catch (CertificateEncodingException ex) {
	    return null;
	}
    }
    
    /*
     * Private Key 를 PEM 형식으로 만들어 줍니다.
     * Header : -----BEGIN <알고리즘> PRIVATE KEY-----, Footer : -----END <알고리즘> PRIVATE KEY-----
     */
    public static String toPem(PrivateKey privKey) {
	String alg = privKey.getAlgorithm();
	return toPem(privKey.getEncoded(), alg + " PRIVATE KEY", false);
    }
    
    /*
     * 바이트 배열을 ':' 로 구분된 16진수 문자열로 변환함.
     */
    public static String toString(byte[] byteArray) {
	return toString(byteArray, 0, byteArray.length);
    }
    
    /*
     * 바이트 배열의 지정 구간을 ':' 로 구분된 16진수 문자열로 변환함.
     */
    public static String toString(byte[] byteArray, int off, int len) {
	// Clamps len to the bytes left after off. For example, length 5, off 3, len 4 gives len 2.
	if (byteArray.length<off+len) len=byteArray.length-off;
	StringBuffer sb=new StringBuffer(2*len);
	boolean first=true;	
	for (int i=0; i<len; i++) {
	    if (first)
		first=false;
	    else sb.append(":");
	    sb.append(toString(byteArray[off+i]));
	}
	return sb.toString();
    }
    /*
     * 한 바이트를 두 자리 16진수 문자열로 변환함.
     */
    public static String toString(byte b) {
	StringBuffer sb = new StringBuffer(2);
	// Masking before the shift discards sign extension, so byte -1 gives "FF" and 0xAB gives "AB".
	int u=(b&0xf0)>>4;
	int v=(b&0xf);
	sb.append(new Character((char)(u>9?'A'+u-10:'0'+u)));
	sb.append(new Character((char)(v>9?'A'+v-10:'0'+v)));
	return sb.toString();
    }
    /*
     * int 값을 big-endian 4바이트의 16진수 문자열로 변환함.
     */
    public static String toString(int i) {
    	byte[] byteArray=new byte[4];
    	// Most significant byte first, so 0x01020304 gives "01:02:03:04".
    	byteArray[0]=(byte)(i>>24);
    	byteArray[1]=(byte)(i>>16);
    	byteArray[2]=(byte)(i>>8);
    	byteArray[3]=(byte)(i);
    	return toString(byteArray);
    }
    /*
     * long 값을 big-endian 8바이트의 16진수 문자열로 변환함.
     */
    public static String toString(long l) {
    	// High 32 bits first, then the low 32 bits, giving 8 groups joined by ':'.
    	return toString((int)(l>>32)) + ":" + toString((int)(l));
    }

    /**
     * 인증서 체인을 X509Certificate[] 형식으로 바꾸어주는 메서드.
     * @param certChain 변환할 인증서 체인
     * @return 변환된 X509Certificate[]
     * @throws CertificateException 인증서 인코딩 또는 변환에 실패할 경우 던져짐.
     */
    public static X509Certificate[] toX509CertChain(Certificate[] certChain) throws CertificateException{
	// A null chain gives null. Certificates that are not already X509Certificate are re-parsed
	// from their encoding.
	if (certChain == null)
	    return null;
	X509Certificate[] xcerts = new X509Certificate[certChain.length];
	for(int i=0; i <certChain.length; i++){
	    if(certChain[i] instanceof X509Certificate)
		xcerts[i] = (X509Certificate) certChain[i];
	    else xcerts[i] = new X509Certificate ( certChain[i].getEncoded());	    
	}
	return xcerts;
    }
}
