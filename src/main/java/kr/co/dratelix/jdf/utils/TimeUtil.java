package kr.co.dratelix.jdf.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 시간 유틸리티
 *
 */
public class TimeUtil {

    /**
     * 이 클래스는 생성할수 없다.
     *
     */
    private TimeUtil() {
    }

    /**
     * @param atPattern SimpleDateFormat 형식 (예: "yyMM")
     * @return 현재 시각을 주어진 형식으로 만든 문자열
     */
    public static String getFormatString(String atPattern) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(atPattern).format(new Date());
    }

    /**
     * @return 로그의 시각 표시: yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getTimeStampString() {
        return getFormatString("yyyy-MM-dd HH:mm:ss.SSS");
    }
}
