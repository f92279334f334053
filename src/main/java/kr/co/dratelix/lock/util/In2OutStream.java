package kr.co.dratelix.lock.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream.
 * Whether the streams are closed afterwards is set by {@link #setCloseIn(boolean)} and {@link #setCloseOut(boolean)}.
 */
public class In2OutStream implements Runnable {

    private static final int BUFSIZE = 8192;

    private InputStream is;
    private OutputStream os;

    /**
     * Once false, copy returns at once, so the copy runs only once.
     */
    private boolean active = true;

    private boolean c_out;
    private boolean c_in;

    // first I/O error that occurred
    private IOException ioe;

    private Thread t;

    // copy buffer
    private byte[] buf;

    public In2OutStream(InputStream is, OutputStream os) {
        this.is = is;
        this.os = os;
        // Both setters are private and called only here with false, so copy leaves both streams
        // open.
        setCloseIn(false);
        setCloseOut(false);
        buf = new byte[BUFSIZE];
    }

    /**
     * Closes the stream, recording any I/O error.
     * @param s
     */
    private void closeStream(Object s) {
        try {
            if (s instanceof InputStream) {
                ((InputStream) s).close();
            }
            if (s instanceof OutputStream) {
                ((OutputStream) s).close();
            }
        } catch (IOException e) {
            ioException(e);
        }
    }

    /**
     * Copies the input stream to the output stream.
     * @exception IOException
     *            the first I/O error recorded; run() keeps it recorded instead
     */
    public void copy() throws IOException {
        if (active == false) {
            return;
        }

        try {
            int i;
            // Stops only on -1. A read returning 0 just loops again.
            while ((i = is.read(buf)) != -1) {
                os.write(buf, 0, i);
            }
        } catch (EOFException ignored) {
        } catch (IOException e) {
            // Any other I/O error ends the loop, but the close steps below still run.
            ioException(e);
        }

        if (c_in) {
            closeStream(is);
        }
        if (c_out) {
            closeStream(os);
        }

        // Set after closing, so a second call never touches closed streams.
        active = false;

        if (t == null) {
            if (getException() != null) {
                throw getException();
            }
        }
    }

    /**
     * Returns the I/O error recorded during copy.
     */
    private IOException getException() {
        return ioe;
    }

    /**
     * Records the I/O error if none was recorded yet.
     * @param e
     */
    private void ioException(IOException e) {
        // The first error wins, so a later close error does not replace a read or write error.
        if (ioe == null) {
            ioe = e;
        }
    }

    /**
     * Runs {@link #copy()}.
     */
    public void run() {
        // Runnable cannot throw checked exceptions. Errors stay recorded instead.
        try {
            copy();
        } catch (IOException ignored) {
        }
    }

    /**
     * Sets whether the input stream is closed after copying.
     * @param b
     *         <li>    true: close
     *         <li>    false: leave open
     */
    private void setCloseIn(boolean b) {
        c_in = b;
    }

    /**
     * Sets whether the output stream is closed after copying.
     * @param b
     *         <li>    true: close
     *         <li>    false: leave open
     */
    private void setCloseOut(boolean b) {
        c_out = b;
    }

}
