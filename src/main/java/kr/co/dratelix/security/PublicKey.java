/*
 * Marks public keys with no members beyond Key; Signature.initVerify accepts only this type.
 */
package kr.co.dratelix.security;

public interface PublicKey extends Key{
}
