package kr.co.dratelix.lock.provider;

import kr.co.dratelix.security.Provider;
import kr.co.dratelix.security.Security;

/**
 * JLOCK 보안 제공자
 *
 */
public final class KCP extends Provider {
    private static final long serialVersionUID = -1325515572504702922L;

    private static final String NAME = "JLOCK";

    private static final double VERSION = 0.9;

    private static final String INFO="보안 제공자  버전 "+VERSION;

    public KCP() {
        super(NAME,VERSION,INFO);


        put("Cipher.RSA","kr.co.dratelix.lock.provider.rsa.RSACipher");
        put("KeyFactory.RSA","kr.co.dratelix.lock.provider.rsa.RSAKeyFactory");

    }

    /**
     * 보안 제공자를 설치합니다.
     */
    public static void installProvider(){
    	installProvider(false);
    }

    /**
     * 보안 제공자를 설치합니다.
     * @param status 설치후 버전 정보를 출력 유무
     */
    private static void installProvider(boolean status){
    	Security.addProvider(new KCP());
    }

}
