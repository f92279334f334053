/*
 * Appends one timestamped line per call to a daily log file inside a year-month subdirectory of
 * the given path. writeDebug and writeInfo filter on the caller's level value anTx, while
 * writeError and the public write always log. All of them go through the private write, which
 * picks a label, creates the month directory if it is absent, opens the file in append mode and
 * writes the line. Failures are printed to standard output and are never thrown to the caller.
 */
package kr.co.dratelix.jdf.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import kr.co.dratelix.jdf.io.IoUtil;
import kr.co.dratelix.jdf.utils.TimeUtil;

public class Log {
    /**
     * 이 클래스는 생성할수 없다.
     *
     */
    private Log() {
    }

    public static void writeDebug(String atFilePath, String atFileName, int anTx, String atMsg) {
        // Debug lines are written only when anTx is 1.
        if (anTx == 1) {
            write(atFilePath, atFileName, 1, atMsg);
        }
    }

    public static void writeInfo(String atFilePath, String atFileName, int anTx, String atMsg) {
        // Info lines pass at anTx 1 or 2, so 1 enables both debug and info.
        if (1 == anTx || anTx == 2) {
            write(atFilePath, atFileName, 2, atMsg);
        }
    }

    public static void writeError(String atFilePath, String atFileName, String atMsg) {
        write(atFilePath, atFileName, 3, atMsg);
    }

    public static void write(String atFilePath, String atFileName, String atMsg) {
        write(atFilePath, atFileName, 0, atMsg);
    }

    private static void write(String atFilePath, String atFileName, int anLogType, String atMsg) {

        FileOutputStream oFOS = null;
        OutputStream oOS = null;
        File oF = null;

        String tYearMonth = TimeUtil.getFormatString("yyMM");
        String tDay = TimeUtil.getFormatString("dd");
        String tType = null;

        // Any type other than 1 to 3 is labeled INFO, including the 0 sent by the public write.
        // Each label is five characters wide.
        switch (anLogType) {
        case 1:
            tType = "DEBUG";
            break;
        case 2:
            tType = "INFO ";
            break;
        case 3:
            tType = "ERROR";
            break;
        default:
            tType = "INFO ";
            break;
        }

        try {
            // The month directory of the path being written is checked on every write.
            oF = new File(atFilePath + System.getProperty("file.separator") + tYearMonth);
            if (!oF.isDirectory()) {
                // mkdir creates only the last directory level, so atFilePath itself must already
                // exist.
                oF.mkdir();
            }

            // For name app the file is atFilePath/<yyMM>/<dd>_app.log. Passing true opens it for
            // appending.
            oFOS = new FileOutputStream(atFilePath + System.getProperty("file.separator") + tYearMonth
                    + System.getProperty("file.separator") + tDay + "_" + atFileName + ".log", true);

            oOS = new BufferedOutputStream(oFOS);
            // getBytes uses the platform default charset, and each entry ends with a single
            // newline.
            byte[] bytes = ("[" + TimeUtil.getTimeStampString() + "] [" + tType + "] - " + atMsg + "\n").getBytes();

            oOS.write(bytes);

        } catch (Exception e) {
            System.out.println("LogMan Cl. write method exp. " + e.toString());
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes its bytes and also closes the underlying oFOS.
            IoUtil.release(oOS);
        }
    }
}
