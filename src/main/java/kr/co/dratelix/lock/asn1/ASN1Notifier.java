/*
 * Callback contract that receives an ASN.1 object together with an integer type code.
 */
package kr.co.dratelix.lock.asn1;

import java.util.EventListener;

public interface ASN1Notifier extends EventListener {
    public abstract void callNotified(ASN1 obj, int objType) throws ASN1Exception;
}
