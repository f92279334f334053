package kr.co.dratelix.security;

/**
 * A Private key. 
 *
 *
 * @see Key
 */    

public interface PrivateKey extends Key {
	// no methods
}
