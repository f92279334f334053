/*
 * Runs C_BB_CLI against a PaymentServerStandIn started once for the class on a free loopback port.
 * Each test builds a fresh home folder with the certificate key/kcp.pem and an empty log/,
 * initialises a client there, and checks the client's return values and the text it logs. The
 * transaction tests check which reply fields the server echoes and which it derives from the
 * HAS160 of the sent text.
 */
package kr.co.dratelix.pbf.pg.bbill;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import kr.co.dratelix.jdf.crypto.HAS160;
import kr.co.dratelix.stubs.PaymentServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientTest {

    /**
     * Field separator (ASCII 28) written after every field token; the server splits the decrypted
     * request text on it.
     */
    static final char FS = 28;
    static PaymentServerStandIn server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; the private key must pair with the certificate
        // stubs/home/key/kcp.pem, or the key exchange is answered with 9001.
        server = new PaymentServerStandIn(0, PaymentServerStandIn.readKey("stubs/kcp.key"));
        // run() blocks in accept until close(), so it gets its own thread; each accepted
        // connection is then served on a further thread.
        new Thread(server).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closing the socket makes the pending accept throw, which ends run().
        server.close();
    }

    /** A home folder with key/kcp.pem and log/. */
    File home() throws Exception {
        // TemporaryFolder gives a new folder on each call and deletes it after the test, so every
        // client logs into its own folder.
        File home = tmp.newFolder();
        new File(home, "key").mkdir();
        new File(home, "log").mkdir();
        Files.copy(new File("stubs/home/key/kcp.pem").toPath(), new File(home, "key/kcp.pem").toPath());
        return home;
    }

    static String log(File home) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads every file one level below log/ in listFiles order and joins the text; the tests
        // only search the result with contains.
        for (File month : new File(home, "log").listFiles())
            for (File f : month.listFiles())
                sb.append(new String(Files.readAllBytes(f.toPath())));
        return sb.toString();
    }

    static C_BB_CLI client(File home, String type, String bitmap) {
        C_BB_CLI cli = new C_BB_CLI();
        // Asserting here makes a failed initialisation fail the calling test at once.
        assertTrue(cli.mf_init(home.getPath(), "127.0.0.1", server.getPort(), "T0000001", type, bitmap, "Y", "Y", 1));
        return cli;
    }

    @Test
    public void init() throws Exception {
        File home = home();
        client(home, "C100", "73F303C000000000").mf_clear();
        assertTrue(log(home).contains("keys chck succ"));

        File bad = home();
        // The same call with an empty fourth argument returns false, and the log holds the
        // parameter-check error text.
        assertFalse(new C_BB_CLI().mf_init(bad.getPath(), "127.0.0.1", server.getPort(), "", "C100", "73F303C000000000", "Y", "Y", 1));
        assertTrue(log(bad).contains("파라미터체크오류"));

        // a certificate of another key: the server cannot open the session key and answers an error
        File other = home();
        // The server's RSA decryption of field 22 then fails, keyExchange returns null and the
        // 0810 header carries 9001.
        Files.write(new File(other, "key/kcp.pem").toPath(), kr.co.dratelix.lock.asn1.Asn1Test.res("ca.pem"));
        assertFalse(new C_BB_CLI().mf_init(other.getPath(), "127.0.0.1", server.getPort(), "T0000001", "C100", "73F303C000000000", "Y", "Y", 1));
        assertTrue(log(other).contains("resd fail    [9001]"));

        // Binding and then closing gives a port with nothing listening, so the connect is refused
        // and mf_init returns false.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertFalse(new C_BB_CLI().mf_init(home().getPath(), "127.0.0.1", closed.getLocalPort(), "T0000001", "C100", "73F303C000000000", "Y", "Y", 1));
    }

    @Test(timeout = 60000)
    public void silentServerTimesOut() throws Exception {
        // the connection is taken but never answered: the client gives up after its 30 s socket timeout
        ServerSocket silent = new ServerSocket(0);
        File home = home();
        // The listen backlog completes the TCP connect without accept(), so the client's 0800
        // waits for a reply that never comes.
        assertFalse(new C_BB_CLI().mf_init(home.getPath(), "127.0.0.1", silent.getLocalPort(), "T0000001", "C100", "73F303C000000000", "Y", "Y", 1));
        assertTrue(log(home).contains("recv fail"));
        silent.close();
    }

    /**
     * Repeats the server's assigned(): four hash bytes from the offset, read unsigned; for example
     * ff ff ff ff gives 4294967295, which %012d pads to 004294967295.
     */
    static BigInteger hashPart(String t, int from) {
        HAS160 md = new HAS160();
        md.update(t.getBytes());
        return new BigInteger(1, Arrays.copyOfRange(md.digest(), from, from + 4));
    }

    @Test
    public void approvalAndCancel() throws Exception {
        // Bitmap 73F303C000000000 sets fields 2, 3, 4, 7, 8, 9, 10, 11, 12, 15, 16, 23, 24, 25 and
        // 26, the same fifteen the server's LAYOUT replies with.
        C_BB_CLI cli = client(home(), "C100", "73F303C000000000");
        cli.mf_set_tx_data(2, "N", "000001");
        cli.mf_set_tx_data(4, "N", "000000001000");
        cli.mf_set_tx_data(7, "N", "20240105");
        cli.mf_set_tx_data(8, "N", "123045");
        cli.mf_set_tx_data(9, "ANS", "ORDER-0001");
        cli.mf_set_tx_data(10, "N", "410");
        cli.mf_set_tx_data(11, "N", "00");
        cli.mf_set_tx_data(15, "AN", "Test Buyer");
        assertTrue(cli.mf_do_tx());
        // what the client sent: the fields in order, with the blanks it adds for a C100
        String t = "000001" + FS + " " + FS + "000000001000" + FS + "20240105" + FS + "123045" + FS + "ORDER-0001" + FS
                + "410" + FS + "00" + FS + " " + FS + "Test Buyer" + FS + " " + FS + " " + FS + " " + FS + " " + FS + " " + FS;
        // The server echoes any non-blank request field, so 4 and 15 come back as sent, while the
        // blank fields 3, 12 and 25 are filled by the server.
        assertEquals("000000001000", cli.mf_get_res_data(4));
        assertEquals("Test Buyer", cli.mf_get_res_data(15));
        String txNo = cli.mf_get_res_data(3);
        // The number is built from bytes 4..7 of the HAS160 of the sent text, so t must match the
        // wire text byte for byte.
        assertEquals(String.format("%012d", hashPart(t, 4).longValue()), txNo);
        assertEquals(String.format("%08d", hashPart(t, 0).longValue() % 100000000L), cli.mf_get_res_data(12));
        // 0000 means the server's HAS160 check of the decrypted request passed.
        assertEquals("0000", cli.mf_get_res_data(25));
        cli.mf_clear();
        assertFalse(cli.mf_do_tx());

        // Bitmap 7000000000000000 selects fields 2, 3 and 4 only; the server answers C420 with
        // C430.
        C_BB_CLI cancel = client(home(), "C420", "7000000000000000");
        cancel.mf_set_tx_data(2, "N", "000001");
        cancel.mf_set_tx_data(3, "N", txNo);
        cancel.mf_set_tx_data(4, "N", "000000001000");
        assertTrue(cancel.mf_do_tx());
        // A non-blank transaction number is echoed, not recomputed.
        assertEquals(txNo, cancel.mf_get_res_data(3));
        assertEquals("000000001000", cancel.mf_get_res_data(4));
        cancel.mf_clear();
    }

    @Test
    public void badFieldsStopTheTransaction() throws Exception {
        // Cases: a 13-digit amount where 12 digits passed, a letter in an N field, field number 0,
        // type X, and a hyphen in an AN field.
        String[][] bad = { { "4", "N", "1000000000000" }, { "4", "N", "12a" }, { "0", "N", "1" }, { "9", "X", "a" },
                { "15", "AN", "a-b" } };
        for (String[] b : bad) {
            File home = home();
            C_BB_CLI cli = client(home, "C100", "73F303C000000000");
            cli.mf_set_tx_data(4, "N", "000000001000");
            // Field 4 is set valid first, so only the bad entry can stop the transaction; the
            // first two cases overwrite it.
            cli.mf_set_tx_data(Integer.parseInt(b[0]), b[1], b[2]);
            assertFalse(Arrays.toString(b), cli.mf_do_tx());
            assertTrue(log(home).contains("전문세팅오류"));
            // nothing sent after the key exchange
            assertEquals(1, log(home).split("▷ send succ", -1).length - 1);
            cli.mf_clear();
        }
    }
}
