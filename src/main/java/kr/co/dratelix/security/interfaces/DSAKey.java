/*
 * Declares a key that exposes its DSA domain parameters through getParams.
 */
package kr.co.dratelix.security.interfaces;

public interface DSAKey {
	DSAParams getParams();

}
