/*
 * Marker type with no methods, used to tag algorithm parameter holders.
 */
package kr.co.dratelix.security.spec;

public interface AlgorithmParameterSpec {

}
