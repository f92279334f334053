/*
 * Declares what a certificate request exposes: its public key, and a check of its own signature.
 */
package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.SignatureException;

public interface CertificateRequest
{
  public PublicKey getPublicKey()
      throws InvalidKeyException;
  public boolean verify()
      throws SignatureException;
}
