/*
 * Tests Log's file layout and level filter. Each path gets a yyMM folder holding a file named
 * dd_name.log for the current day, with one line per message.
 */
package kr.co.dratelix.jdf.log;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the path for today's file, and returns null if the file was not written.
     */
    static String read(File dir, String name) throws Exception {
        Date now = new Date();
        File f = new File(new File(dir, new SimpleDateFormat("yyMM").format(now)),
                new SimpleDateFormat("dd").format(now) + "_" + name + ".log");
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : null;
    }

    @Test
    public void writesDayFileByLevel() throws Exception {
        File dir = tmp.newFolder("a");
        String p = dir.getPath();
        // Of the five calls, only the info at level 2, the error and the debug at level 1 reach
        // the file, in call order.
        Log.writeDebug(p, "cli", 2, "d2");
        Log.writeInfo(p, "cli", 2, "i2");
        Log.writeInfo(p, "cli", 3, "i3");
        Log.writeError(p, "cli", "e3");
        Log.writeDebug(p, "cli", 1, "d1");
        String text = read(dir, "cli");
        // Each line is a bracketed millisecond timestamp, the level padded to five characters, " -
        // " and the message.
        assertTrue(text, text.matches(
                "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] \\[INFO \\] - i2\n"
                + "\\[[^]]+\\] \\[ERROR\\] - e3\n\\[[^]]+\\] \\[DEBUG\\] - d1\n"));
    }

    @Test
    public void secondPathGetsItsMonthFolder() throws Exception {
        File a = tmp.newFolder("x"), b = tmp.newFolder("y");
        // A plain write logs at INFO, and each base path gets its own month folder and file.
        Log.write(a.getPath(), "n", "one");
        Log.write(b.getPath(), "n", "two");
        assertTrue(read(a, "n").endsWith("[INFO ] - one\n"));
        assertTrue(read(b, "n").endsWith("[INFO ] - two\n"));
    }
}
