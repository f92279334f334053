package kr.co.dratelix.security.cert;

import java.math.BigInteger;
import java.util.Date;

/**
 * One entry of an X.509 certificate revocation list: a revoked certificate.
 */
public abstract class X509CRLEntry {

	/** @return the serial number of the revoked certificate */
	public abstract BigInteger getSerialNumber();

	/** @return the date of revocation */
	public abstract Date getRevocationDate();
}
