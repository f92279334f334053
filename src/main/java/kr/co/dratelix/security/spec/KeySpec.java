/*
 * Marker type with no methods, shared by the key spec classes.
 */
package kr.co.dratelix.security.spec;

public interface KeySpec {

}
