/*
 * Checked exception for key handling that cannot proceed, such as a missing password.
 */
package kr.co.dratelix.jdf.security;

public class KeyHandleException extends Exception {

    private static final long serialVersionUID = -6334080158015597212L;

    public KeyHandleException() {
    }

    public KeyHandleException(String s) {
        super(s);
    }

}
