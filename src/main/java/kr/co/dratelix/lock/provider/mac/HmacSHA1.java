/*
 * Binds the HMAC construction to SHA1, which uses 64-byte pads.
 */
package kr.co.dratelix.lock.provider.mac;

import kr.co.dratelix.lock.provider.md.SHA1;

public class HmacSHA1 extends Hmac {

	public HmacSHA1() {
		super(new SHA1());
	}
}
