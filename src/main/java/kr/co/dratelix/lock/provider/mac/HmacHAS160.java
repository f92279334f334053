/*
 * Binds the HMAC construction to HAS160, giving 20-byte MACs.
 */
package kr.co.dratelix.lock.provider.mac;

import kr.co.dratelix.lock.provider.md.HAS160;

public class HmacHAS160 extends Hmac {

	public HmacHAS160() {
		super(new HAS160());
	}
}
