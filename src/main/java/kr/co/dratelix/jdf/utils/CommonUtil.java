package kr.co.dratelix.jdf.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 공통 유틸리티
 *
 */
public class CommonUtil {

    /**
     * 이 클래스는 생성할수 없다.
     *
     */
    private CommonUtil() {
    }

    /**
     * @return printStackTrace 가 출력하는 내용
     */
    public static String getStackTrace(Throwable aoThrowable) {
        StringWriter sw = new StringWriter();
        aoThrowable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
