package kr.co.dratelix.jdf.utils;

/**
 * 문자열 유틸리티
 *
 */
public class StringUtil {

    /**
     * 이 클래스는 생성할수 없다.
     *
     */
    private StringUtil() {
    }

    /**
     * @return null, "" 또는 공백뿐인 문자열이면 true
     */
    public static boolean isMeaningless(String atValue) {
        return atValue == null || atValue.trim().length() == 0;
    }

    /**
     * @return 모든 문자가 글자(한글 포함)나 ' '이면 true ("" 은 true, null 은 false)
     */
    public static boolean isAlphaSpace(String atValue) {
        if (atValue == null) {
            return false;
        }
        for (int i = 0; i < atValue.length(); i++) {
            char c = atValue.charAt(i);
            if (!Character.isLetter(c) && c != ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * @return 한 글자 이상이고 모든 문자가 숫자이면 true
     */
    public static boolean isNumeric(String atValue) {
        if (atValue == null || atValue.length() == 0) {
            return false;
        }
        for (int i = 0; i < atValue.length(); i++) {
            if (!Character.isDigit(atValue.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return 모든 문자가 글자, 숫자 또는 ' '이면 true ("" 은 true, null 은 false)
     */
    public static boolean isAlphanumericSpace(String atValue) {
        if (atValue == null) {
            return false;
        }
        for (int i = 0; i < atValue.length(); i++) {
            char c = atValue.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * 오른쪽을 atPad 로 채워 anSize 길이로 만든다. 더 긴 문자열은 그대로 반환한다.
     */
    public static String rightPad(String atValue, int anSize, String atPad) {
        return atValue + padding(anSize - atValue.length(), atPad);
    }

    /**
     * 왼쪽을 atPad 로 채워 anSize 길이로 만든다: ("427", 4, "0") → "0427"
     */
    public static String leftPad(String atValue, int anSize, String atPad) {
        return padding(anSize - atValue.length(), atPad) + atValue;
    }

    /**
     * atPad 를 되풀이한 anLen 길이의 문자열 (anLen 이 0 이하이면 "")
     */
    private static String padding(int anLen, String atPad) {
        StringBuffer sb = new StringBuffer();
        while (sb.length() < anLen) {
            sb.append(atPad);
        }
        sb.setLength(Math.max(anLen, 0));
        return sb.toString();
    }

    /**
     * @return atValue 를 anCount 번 이은 문자열
     */
    public static String repeat(String atValue, int anCount) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < anCount; i++) {
            sb.append(atValue);
        }
        return sb.toString();
    }

    /**
     * @return atValue 에서 atRemove 를 모두 지운 문자열: ("1,234.5", ",") → "1234.5"
     */
    public static String remove(String atValue, String atRemove) {
        return atValue.replace(atRemove, "");
    }

    /**
     * @return 기본 문자셋으로 만든 문자열
     */
    public static String convertByte2String(byte[] abaValue) {
        return new String(abaValue);
    }

    /**
     * @return 소문자 16진수 문자열 (구분자 없음)
     */
    public static String toHexString(byte[] abaValue) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < abaValue.length; i++) {
            sb.append(Character.forDigit((abaValue[i] >> 4) & 0xf, 16)).append(Character.forDigit(abaValue[i] & 0xf, 16));
        }
        return sb.toString();
    }
}
