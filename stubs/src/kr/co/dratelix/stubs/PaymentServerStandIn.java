/*
 * STAND-IN for the payment gateway's server, for the tests and the example only. The real server
 * cannot be had; this one speaks the client's wire protocol (C_BB_CLI) on a loopback port:
 * 0800 key exchange -> 0810, then each request -> its type + 10 (C100 -> C110, C420 -> C430).
 * It keeps no state beyond one connection's session key and does no bookkeeping.
 */
package kr.co.dratelix.stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.TreeMap;

import kr.co.dratelix.jdf.crypto.HAS160;
import kr.co.dratelix.jdf.crypto.KcpBase64;
import kr.co.dratelix.jdf.crypto.SEED;

public class PaymentServerStandIn implements Runnable {

    static final char FS = 28;
    /** The fields of a C110/C430 reply, in order: the request's values, or the server's own. */
    static final int[] LAYOUT = { 2, 3, 4, 7, 8, 9, 10, 11, 12, 15, 16, 23, 24, 25, 26 };

    private final ServerSocket server;
    private final PrivateKey key;
    private final Random random = new Random();

    /** Listens on 127.0.0.1 at the port (0 for a free one), with the private key of key/kcp.pem. */
    public PaymentServerStandIn(int port, PrivateKey key) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.key = key;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** Reads a PKCS#8 PEM private key (as openssl writes it). */
    public static PrivateKey readKey(String pemFile) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get(pemFile)), "US-ASCII");
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** Serves connections, one thread each, until close(). */
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void serve(Socket s) {
        byte[] session = null;   // key || IV of this connection
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] len = new byte[4];
                in.readFully(len);
                byte[] msg = new byte[Integer.parseInt(new String(len))];
                in.readFully(msg);
                String header = new String(msg, 0, 46);
                byte[] body = Arrays.copyOfRange(msg, 46, msg.length);
                String type = header.substring(10, 14);
                if (type.equals("0800")) {
                    session = keyExchange(body);
                    send(out, header, "0810", "4000000000000000", session != null ? "0000" : "9001",
                            ("000002" + FS).getBytes());
                } else if (session != null) {
                    reply(out, header, type, body, session);
                } else {
                    return;   // no session key: nothing to answer with
                }
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** Field 22 = digit || KcpBase64('S' || HAS160(K||IV) || "02" || RSA(K||IV)); @return K||IV, or null */
    byte[] keyExchange(byte[] body) {
        try {
            String[] tokens = new String(body).split(String.valueOf(FS));
            String f22 = tokens[1];
            byte[] b = KcpBase64.decode(f22.substring(1).getBytes(), f22.charAt(0) - '0');
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            byte[] kiv = rsa.doFinal(b, 23, b.length - 23);
            boolean ok = b[0] == 'S' && Arrays.equals(Arrays.copyOfRange(b, 1, 21), has160(kiv))
                    && b[21] == '0' && b[22] == '2' && kiv.length == 32;
            return ok ? kiv : null;
        } catch (Exception e) {
            return null;   // encrypted for another key, or malformed
        }
    }

    void reply(OutputStream out, String header, String type, byte[] body, byte[] kiv) throws Exception {
        byte[] k = Arrays.copyOfRange(kiv, 0, 16), iv = Arrays.copyOfRange(kiv, 16, 32);
        byte[] t = new byte[0];
        String code = "9002";   // the request could not be decrypted or its HAS160 differs
        try {
            byte[] p = new SEED().decryptCBC(k, iv, KcpBase64.decode(Arrays.copyOfRange(body, 1, body.length), body[0] - '0'));
            t = Arrays.copyOfRange(p, 20, p.length);
            if (Arrays.equals(Arrays.copyOfRange(p, 0, 20), has160(t)))
                code = "0000";
        } catch (RuntimeException e) {
        }
        byte[] h = has160(t);

        // the request's tokens, in ascending order, under the set bits of its bitmap
        TreeMap<Integer, String> req = new TreeMap<Integer, String>();
        String[] tokens = new String(t).split(String.valueOf(FS), -1);
        BigInteger bitmap = new BigInteger(header.substring(14, 30), 16);
        for (int n = 1, i = 0; n <= 64 && i < tokens.length - 1; n++)
            if (bitmap.testBit(64 - n))
                req.put(n, tokens[i++]);

        StringBuilder reply = new StringBuilder();
        BigInteger replyBitmap = BigInteger.ZERO;
        for (int n : LAYOUT) {
            String v = req.containsKey(n) && req.get(n).trim().length() > 0 ? req.get(n) : assigned(n, h, code);
            reply.append(v).append(FS);
            replyBitmap = replyBitmap.setBit(64 - n);
        }
        String replyType = type.charAt(0) + String.format("%03d", Integer.parseInt(type.substring(1)) + 10);
        byte[] rt = reply.toString().getBytes();
        byte[] rp = new byte[20 + rt.length];
        System.arraycopy(has160(rt), 0, rp, 0, 20);
        System.arraycopy(rt, 0, rp, 20, rt.length);
        int d = random.nextInt(5);
        byte[] enc = KcpBase64.encode(new SEED().encryptCBC(k, iv, rp), d);
        byte[] replyBody = new byte[1 + enc.length];
        replyBody[0] = (byte) ('0' + d);
        System.arraycopy(enc, 0, replyBody, 1, enc.length);
        send(out, header, replyType, String.format("%016X", replyBitmap), code, replyBody);
    }

    /** The values the server assigns, computed from the request's HAS160. */
    static String assigned(int field, byte[] h, String code) {
        switch (field) {
        case 3:   // transaction number: bytes 4..7 of the hash, 12 digits
            return String.format("%012d", new BigInteger(1, Arrays.copyOfRange(h, 4, 8)).longValue());
        case 12:  // approval number: bytes 0..3 of the hash mod 10^8, 8 digits
            return String.format("%08d", new BigInteger(1, Arrays.copyOfRange(h, 0, 4)).longValue() % 100000000L);
        case 23:
            return new SimpleDateFormat("yyyyMMdd").format(new Date());
        case 24:
            return new SimpleDateFormat("HHmmss").format(new Date());
        case 25:
            return code;
        case 26:
            return code.equals("0000") ? "OK" : "INTEGRITY CHECK FAILED";
        default:
            return " ";
        }
    }

    static void send(OutputStream out, String reqHeader, String type, String bitmap, String code, byte[] body)
            throws IOException {
        String header = reqHeader.substring(0, 10) + type + bitmap + code + reqHeader.substring(34, 46);
        byte[] h = header.getBytes();
        out.write(String.format("%04d", h.length + body.length).getBytes());
        out.write(h);
        out.write(body);
        out.flush();
    }

    static byte[] has160(byte[] data) {
        HAS160 md = new HAS160();
        md.update(data);
        return md.digest();
    }

    /** Usage: PaymentServerStandIn PORT [PRIVATE_KEY_PEM (default stubs/kcp.key)] */
    public static void main(String[] args) throws Exception {
        PaymentServerStandIn s = new PaymentServerStandIn(Integer.parseInt(args[0]),
                readKey(args.length > 1 ? args[1] : "stubs/kcp.key"));
        System.out.println("payment server stand-in listening on 127.0.0.1:" + s.getPort());
        s.run();
    }
}
