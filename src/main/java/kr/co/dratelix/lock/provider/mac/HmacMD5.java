/*
 * Binds the HMAC construction to MD5, which uses 64-byte pads.
 */
package kr.co.dratelix.lock.provider.mac;

import kr.co.dratelix.lock.provider.md.MD5;

public class HmacMD5 extends Hmac {

	public HmacMD5() {
		super(new MD5());
	}
}
