package kr.co.dratelix.jdf.security;

import java.io.FileInputStream;
import java.io.InputStream;

import kr.co.dratelix.jdf.io.IoUtil;
import kr.co.dratelix.lock.provider.KCP;
import kr.co.dratelix.security.KeyStore;
import kr.co.dratelix.security.KeyStoreException;

/**
 * 파일에 저장된 JLOCK 키 저장소를 연다.
 *
 */
public class KeyStoreHandler {

    private final char[] caPassword;
    private String tKeyStorePath;
    private KeyStore oKeyStore;

    /**
     * @param acaPassword 키 저장소 패스워드
     */
    public KeyStoreHandler(char[] acaPassword) {
        caPassword = acaPassword;
    }

    /**
     * @param atPath 키 저장소 파일 경로
     */
    public void setKeyStorePath(String atPath) {
        tKeyStorePath = atPath;
    }

    /**
     * 키 저장소 파일을 JLOCK 키 저장소로 읽는다.
     *
     * @exception KeyStoreException 읽을 수 없거나 패스워드가 틀린 경우
     */
    public void load() throws KeyStoreException {
        KCP.installProvider();
        InputStream oIS = null;
        try {
            oIS = new FileInputStream(tKeyStorePath);
            KeyStore ks = KeyStore.getInstance("JLOCK", "JLOCK");
            ks.load(oIS, caPassword);
            oKeyStore = ks;
        } catch (KeyStoreException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyStoreException("키 저장소를 읽을 수 없습니다: path=[" + tKeyStorePath + "] " + e);
        } finally {
            IoUtil.release(oIS);
        }
    }

    /**
     * @return load()로 읽은 키 저장소
     */
    public KeyStore getKeyStore() {
        return oKeyStore;
    }
}
