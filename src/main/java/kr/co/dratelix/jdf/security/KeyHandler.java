/*
 * Reads keys from a keystore whose location, passwords and entry name come from four setters,
 * which must be set before the getters are called. getPublicKey and getPrivateKey each require
 * both passwords. They load the keystore anew through KeyStoreHandler with the keystore password,
 * then look up the entry named by eXtCertName. The public key comes from that entry's certificate,
 * and the private key from the entry unlocked with the cert password. getCertPublicKey does not
 * use the keystore; it parses a fixed PEM file in the keystore directory instead.
 */
package kr.co.dratelix.jdf.security;

import java.io.FileInputStream;
import java.io.IOException;

import kr.co.dratelix.lock.x509.X509Certificate;
import kr.co.dratelix.security.KeyStore;
import kr.co.dratelix.security.KeyStoreException;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.PrivateKey;
import kr.co.dratelix.security.PublicKey;
import kr.co.dratelix.security.UnrecoverableKeyException;
import kr.co.dratelix.security.cert.Certificate;
import kr.co.dratelix.security.cert.CertificateException;

public class KeyHandler {

  private String eXtKeyStorePath;

  private String eXtKeyStorePasswd;

  /**
   * Entry name used for both the certificate lookup and the private key lookup.
   */
  private String eXtCertName;

  private String eXtCertPasswd;

  /**
   * eXtKeyStorePath를 저장한다.
   * 
   * @param atValue -
   *          keystore 위치.
   */
  public void setKeyStorePath(String atValue) {
    eXtKeyStorePath = atValue;
  }

  /**
   * eXtKeyStorePasswd를 저장한다.
   * 
   * @param atValue -
   *          keystore 패스워드.
   */
  public void setKeyStorePasswd(String atValue) {
    eXtKeyStorePasswd = atValue;
  }

  /**
   * eXtCertPasswd를 저장한다.
   * 
   * @param atValue -
   *          인증서 패스워드.
   */
  public void setCertPasswd(String atValue) {
    eXtCertPasswd = atValue;
  }

  /**
   * eXtCertName을 저장한다.
   * 
   * @param atValue -
   *          인증서 이름.
   */
  public void setCertName(String atValue) {
    eXtCertName = atValue;
  }

  /**
   * 공개키를 얻는다.
   * 
   * @exception KeyHandleException
   * @exception KeyStoreException
   * @return 공개키.
   */
  public PublicKey getPublicKey() throws KeyHandleException, KeyStoreException {
    if (eXtKeyStorePasswd == null) {
      throw new KeyHandleException("keystore passwd is null");
    }
    // getPublicKey never uses the cert password, yet this check still makes it required.
    if (eXtCertPasswd == null){
        throw new KeyHandleException("cert passwd is null");
    }

    KeyStoreHandler ksh = new KeyStoreHandler(eXtKeyStorePasswd.toCharArray());
    ksh.setKeyStorePath(eXtKeyStorePath);
    // The keystore is read again on every call, and nothing is kept between calls.
    ksh.load();
    KeyStore ks = ksh.getKeyStore();
    Certificate c = ks.getCertificate(eXtCertName);
    PublicKey pk = c.getPublicKey();
    return pk;
  }

  /**
   * 인증서로 부터 PrivateKey를 얻는다.
   * 
   * @return 개인키
   * @exception KeyHandleException
   * @exception KeyStoreException
   * @exception UnrecoverableKeyException
   * @exception NoSuchAlgorithmException
   */
  public PrivateKey getPrivateKey() throws KeyHandleException, KeyStoreException, NoSuchAlgorithmException,
      UnrecoverableKeyException {
    if (eXtKeyStorePasswd == null) {
      throw new KeyHandleException("keystore passwd is null");
    }
    if (eXtCertPasswd == null){
        throw new KeyHandleException("cert passwd is null");
    }
    KeyStoreHandler ksh = new KeyStoreHandler(eXtKeyStorePasswd.toCharArray());
    ksh.setKeyStorePath(eXtKeyStorePath);
    ksh.load();
    KeyStore ks = ksh.getKeyStore();
    // The cast assumes the entry under eXtCertName holds a private key. The cert password is what
    // unlocks that key.
    PrivateKey pk = (PrivateKey) ks.getKey(eXtCertName, eXtCertPasswd.toCharArray());
    return pk;
  }

  /**
   * 인증서로 부터 PublicKey를 얻는다.
   * 
   * @return 공개키
   * @exception CertificateException
   * @exception IOException
   */
  public PublicKey getCertPublicKey() throws KeyHandleException, KeyStoreException, CertificateException, IOException {
    // The path is joined with "/", so eXtKeyStorePath must name a directory. For example, keys
    // gives keys/kcp.pem. No password is consulted here.
    String tPath = eXtKeyStorePath + "/kcp.pem";
    X509Certificate x509 = new X509Certificate(new FileInputStream(tPath));
    return x509.getPublicKey();
  }
}
