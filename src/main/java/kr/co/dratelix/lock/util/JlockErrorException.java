package kr.co.dratelix.lock.util;

/**
 * Unchecked exception for internal Jlock errors.
 */
public class JlockErrorException extends RuntimeException {
    private static final long serialVersionUID = 3427179692738879674L;

    /**
     * This is not passed to the superclass, so getCause returns null. getException is the way to
     * reach it.
     */
    private Exception e;

    public JlockErrorException() {
        // Every constructor prints the stack trace to System.err when the exception is created,
        // whether or not it is thrown or caught.
        printStackTrace();
    }

    /**
     * @param e
     *          cause
     */
    public JlockErrorException(Exception e) {
        this.e = e;
        printStackTrace();
    }

    /**
     * @param message
     */
    public JlockErrorException(String message) {
        super(message);
        printStackTrace();
    }

    /**
     * @param message
     * @param e
     *          cause
     */
    public JlockErrorException(String message, Exception e) {
        super(message);
        this.e = e;
        printStackTrace();
    }

    /**
     * Returns the wrapped exception.
     */
    public Exception getException() {
        return e;
    }
}
