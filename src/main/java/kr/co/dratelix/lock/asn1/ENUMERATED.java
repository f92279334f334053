/*
 * Holds an ENUMERATED value as an int: decode fills it from up to five content bytes, encode
 * writes it back byte by byte, and getValue and setValue pass it as an Integer.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ENUMERATED extends ASN1 {

	private int enumerated;

	protected ENUMERATED() {
		enumerated = -1;
		TYPE = ASN1Type.Enumerated;
	}

	public ENUMERATED(int value) {
		this();
		enumerated = value;
	}

	protected void decode(InputStream is, int length) throws IOException, ASN1Exception {
		if(length > 5) {
			throw new ASN1Exception("ASN.1 ENUMERATED \ud0c0\uc785\uc73c\ub85c\ub294 \ub108\ubb34 \ud070 \uc815\uc218\uc785\ub2c8\ub2e4. \ud604\uc7ac \uae38\uc774 =" + length);
		} else {
			enumerated = 0;
			// Each byte is shifted in after the earlier ones, so content bytes 0x01 0x02 give 258.
			while(--length >= 0) {

				enumerated = (enumerated << 8) | (is.read() & 0xff);

			}

			return;
		}
	}

	protected void encode(OutputStream os)
			throws IOException {
		int i = enumerated;
		do {
			os.write(i);
			byte lastByte = (byte)i;
			i >>= 8;
			// Stops once only sign bits remain; for 128 it writes 0x80, then an extra 0 because
			// 0x80 reads as negative.
			if(i == 0 || i == -1) {
				//부호 비트가 맞지 않으면 부호 확장 바이트를 한 번 더 쓴다.
				if(i == 0 && lastByte < 0 || i == -1 && lastByte >= 0)
					os.write(i);
				return;
			}
		} while(true);
	}

	public Object getValue() {
		return new Integer(enumerated);
	}

	public void setValue(Object object) {
		enumerated = ((Integer)object).intValue();
	}

	public String toString() {
		return super.toString() + enumerated;
	}
}
