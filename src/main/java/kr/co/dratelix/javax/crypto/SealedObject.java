package kr.co.dratelix.javax.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;

/**
 * 객체의 내용을 Serializable 형으로 암호화시키는 클래스
 */
public class SealedObject implements Serializable{
    
    /** 시리얼 버전 */
    private final static long serialVersionUID = -7649223207631643759L;
    
    /** 지정한 객체를 암호화하여 저장할 변수 */
    private byte s_obj[];

    /**
     * 지정된 객체를 암호화된 형태로 반환하는 생성자
     *
     * @param object Serializable object
     * @param cipher 암호 객체
     * @throws IOException IO 예외
     * @throws IllegalBlockSizeException 블락 사이즈 예외
     */
    public SealedObject(Serializable object, Cipher cipher)
        throws IOException, IllegalBlockSizeException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        // The object is written to memory first. flush and close come before toByteArray so that
        // the buffer holds the complete serialized stream.
        oos.flush();
        oos.close();
        baos.close();
        try
        {
            // cipher must already be initialized for encryption. Only its output is kept; the
            // plain serialized bytes are not stored.
            s_obj = cipher.doFinal(baos.toByteArray());
        }
        catch(BadPaddingException e)
        {
            // BadPaddingException is reported as IllegalBlockSizeException because the constructor
            // declares only the latter.
            throw new IllegalBlockSizeException(e.toString());
        }
    }

    /**
     * 해당 클래스에서 사용하는 알고리즘을 반환한다.
     * @return null 값
     */
    public final String getAlgorithm()
    {
        return null;
    }

    /**
     * 지정한 객체를 반환하는 메소드
     *
     * @param cipher 암호객체(Cipher)
     * @return 지정한 객체
     * @throws IOException IO 예외
     * @throws ClassNotFoundException 클래스를 찾지 못하는 예외
     * @throws IllegalBlockSizeException 블락 사이즈 예외
     * @throws BadPaddingException 블락 불일치 예외
     */
    public final Object getObject(Cipher cipher)
        throws IOException, ClassNotFoundException, IllegalBlockSizeException, BadPaddingException
    {
        // Decrypts the stored bytes with the caller's cipher, which must be set up for decryption
        // with the matching key. The result is then read back as one object.
        ByteArrayInputStream bais = new ByteArrayInputStream(cipher.doFinal(s_obj));
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    /**
     * 해당 알고리즘에 사용하는 메소드 
     * 
     * @param key key
     * @return null 값
     * @throws IOException IO 예외
     * @throws ClassNotFoundException 클래스를 찾지 못하는 예외
     * @throws NoSuchAlgorithmException 알고리즘이 없는 예외
     * @throws InvalidKeyException 키에 대한 예외
     */
    public final Object getObject(Key key)
        throws IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeyException
    {
        return null;
    }

    /**
     * 해당 알고리즘에 사용하는 메소드
     *
     * @param key key
     * @param provider 보안서비스 공급기관
     * @return null 값
     * @throws IOException IO 예외
     * @throws ClassNotFoundException 클래스를 찾지 못하는 예외
     * @throws NoSuchAlgorithmException 알고리즘이 없는 예외
     * @throws NoSuchProviderException 보안서비스 공급기관에 대한 예외
     * @throws InvalidKeyException 키에 대한 예외
     */
    public final Object getObject(Key key, String provider)
        throws IOException, ClassNotFoundException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException
    {
        return null;
    }
}
