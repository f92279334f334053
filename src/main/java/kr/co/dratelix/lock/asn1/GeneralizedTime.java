/*
 * Carries an ASN.1 GeneralizedTime as its raw text, with no parsing or format check. decode
 * converts the content bytes to a String with the platform default charset, encode writes that
 * String's default-charset bytes, and getValue hands back the text as stored.
 */
package kr.co.dratelix.lock.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.dratelix.lock.util.JlockUtil;

/**
 * ASN.1 GeneralizedTime 타입에 대응하는 클래스
 * 
 */

public class GeneralizedTime extends ASN1 {
    private String generalizedTime;

    protected GeneralizedTime() {
        TYPE = ASN1Type.GeneralizedTime;
    }

    public GeneralizedTime(String value) {
        this();
        generalizedTime = value;
    }

    protected void decode(InputStream is, int length) throws IOException {
        byte[] bytes = new byte[length];
        JlockUtil.fillArray(bytes, is);
        generalizedTime = new String(bytes);
    }

    protected void encode(OutputStream os) throws IOException {
        os.write(generalizedTime.getBytes());
    }

    public Object getValue() {
        return generalizedTime;
    }

    public void setValue(Object obj) {
        generalizedTime = (String) obj;
    }

    public String toString() {
// Unlike the string types, the time is printed without quotes after the base prefix.
return super.toString() + generalizedTime;
    }
}
