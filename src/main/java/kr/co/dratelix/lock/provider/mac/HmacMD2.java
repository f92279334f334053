/*
 * Binds the HMAC construction to MD2, which uses 16-byte pads.
 */
package kr.co.dratelix.lock.provider.mac;

import kr.co.dratelix.lock.provider.md.MD2;

public class HmacMD2 extends Hmac {

	public HmacMD2() {
		super(new MD2());
	}
}
