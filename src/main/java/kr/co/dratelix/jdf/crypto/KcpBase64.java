package kr.co.dratelix.jdf.crypto;

/**
 * 전문에 쓰는 Base64: 다섯 개의 문자 집합(0~4) 가운데 하나로 인코딩한다. 0번은 RFC 4648의 문자
 * 집합이고, k번은 그것을 13·k 자리 돌린 것이다. 채움 문자는 '='이며 줄바꿈은 넣지 않는다.
 * 문자 집합 번호는 호출하는 쪽이 전문에 붙이고 뗀다.
 */
public class KcpBase64 {

    private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static final char PAD = '=';

    private static final char[][] ALPHABETS = new char[5][];

    private static final int[][] VALUES = new int[5][128];

    static {
        for (int k = 0; k < 5; k++) {
            String a = STANDARD.substring(13 * k) + STANDARD.substring(0, 13 * k);
            ALPHABETS[k] = a.toCharArray();
            java.util.Arrays.fill(VALUES[k], -1);
            for (int i = 0; i < 64; i++) {
                VALUES[k][a.charAt(i)] = i;
            }
        }
    }

    /**
     * 이 클래스는 생성할수 없다.
     *
     */
    private KcpBase64() {
    }

    private static int check(int anCharSet) {
        if (anCharSet < 0 || anCharSet > 4) {
            throw new IllegalArgumentException("KcpBase64 문자 집합 번호는 0~4: " + anCharSet);
        }
        return anCharSet;
    }

    /**
     * @param abaData 인코딩할 데이터
     * @param anCharSet 문자 집합 번호 (0~4)
     * @return ASCII 문자열의 바이트
     */
    public static byte[] encode(byte[] abaData, int anCharSet) {
        char[] a = ALPHABETS[check(anCharSet)];
        byte[] out = new byte[(abaData.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < abaData.length; i += 3) {
            int n = abaData.length - i;
            int v = (abaData[i] & 0xff) << 16 | (n > 1 ? (abaData[i + 1] & 0xff) << 8 : 0) | (n > 2 ? abaData[i + 2] & 0xff : 0);
            out[o++] = (byte) a[v >>> 18];
            out[o++] = (byte) a[(v >>> 12) & 0x3f];
            out[o++] = (byte) (n > 1 ? a[(v >>> 6) & 0x3f] : PAD);
            out[o++] = (byte) (n > 2 ? a[v & 0x3f] : PAD);
        }
        return out;
    }

    /**
     * @param abaText 인코딩된 문자열의 바이트 (길이는 4의 배수)
     * @param anCharSet 문자 집합 번호 (0~4)
     * @return 디코딩한 데이터
     * @exception IllegalArgumentException 그 문자 집합의 문자가 아니거나 길이가 맞지 않는 경우
     */
    public static byte[] decode(byte[] abaText, int anCharSet) {
        int[] values = VALUES[check(anCharSet)];
        if (abaText.length % 4 != 0) {
            throw new IllegalArgumentException("KcpBase64 길이가 4의 배수가 아닙니다: " + abaText.length);
        }
        int pads = abaText.length == 0 ? 0 : (abaText[abaText.length - 1] == PAD ? 1 : 0) + (abaText[abaText.length - 2] == PAD ? 1 : 0);
        byte[] out = new byte[abaText.length / 4 * 3 - pads];
        int o = 0;
        for (int i = 0; i < abaText.length; i += 4) {
            int v = 0;
            for (int j = 0; j < 4; j++) {
                int c = abaText[i + j];
                int d = c == PAD && i + 4 == abaText.length && j >= 4 - pads ? 0 : (c >= 0 && c < 128 ? values[c] : -1);
                if (d < 0) {
                    throw new IllegalArgumentException("KcpBase64 문자가 아닙니다: " + (char) c);
                }
                v = v << 6 | d;
            }
            for (int j = 0; j < 3 && o < out.length; j++) {
                out[o++] = (byte) (v >>> (16 - 8 * j));
            }
        }
        return out;
    }
}
