package kr.co.dratelix.jdf.utils;

import java.util.Random;

/**
 * 램던 유틸리티
 * 
 * 
 */
public class RandomUtil {

    /**
     * 디폴트 생성자
     *
     */
    private RandomUtil() {
    }

    /**
     * 고정 길이의 램덤 값을 얻는다.
     * 
     * @param anLen -
     *            얻어내고자하는 램덤 값 길이
     * @return 램덤 값
     */
    public static String getFixValue(int anLen) {

        String tValue = null;
        int nLength = 0;
        long lValue = 0;
        Random random = new Random();

        lValue = random.nextLong();

        // The sign is dropped so that the string holds only digits.
        lValue = (lValue < 0) ? lValue * -1 : lValue;

        tValue = Long.toString(lValue);
        nLength = tValue.length();

        // Longer values keep their leading digits. Shorter ones are zero-padded on the left: with
        // anLen 5, "42" becomes "00042".
        if (nLength > anLen) {
            tValue = tValue.substring(0, anLen);
        } else if (nLength < anLen) {
            tValue = StringUtil.leftPad(tValue, anLen, "0");
        }

        return tValue;
    }

    /**
     * 램덤 값을 주어진 값의 만큼 받는다.
     *  
     * @param anValue - 주어진 값
     * 
     * @return 램덤값
     */
    public static int nextInt(int anValue) {

        int nValue = 0;
        Random random = new Random();

        nValue = random.nextInt();
        nValue = nValue & Integer.MAX_VALUE;   // never negative, Integer.MIN_VALUE too

        // An anValue of zero throws ArithmeticException.
        return nValue % anValue;
    }
}
