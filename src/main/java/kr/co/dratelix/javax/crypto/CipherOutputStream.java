/*
 * Passes every written byte through cipher.update and writes whatever comes back, which may be
 * nothing. close writes the doFinal output before closing the wrapped stream, so output the cipher
 * holds back reaches the stream only then.
 */
package kr.co.dratelix.javax.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kr.co.dratelix.security.GeneralSecurityException;

public class CipherOutputStream extends FilterOutputStream {

	private Cipher cipher;
	private byte[] oneByte = new byte[1];
	
	public CipherOutputStream(OutputStream os) 
	{	
		this(os, new NullCipher());
	}
	
	
	public CipherOutputStream(OutputStream os, Cipher cipher) 
	{
		super(os);
		this.cipher = cipher;
	}
	
	
	/**
	 * The wrapped stream is closed even if doFinal throws.
	 */
	public void close() throws IOException 
	{	
		try
		{
			out.write(cipher.doFinal());
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("암복호화 오류: " + e.toString());
		}
		finally
		{
			out.close();
		}
	}
	
	
	public synchronized void write(byte[] b) throws IOException 
    {
    	write(b, 0, b.length);
    }
    
  
    public synchronized void write(byte[] b, int off, int len) throws IOException 
    {    	
    	out.write(cipher.update(b, off, len));
    }
    
    
    public synchronized void write(int b) throws IOException
    {
    	// Only the low eight bits are kept; the shared one-byte buffer is guarded by the method
    	// lock.
    	oneByte[0] = (byte)b;
    	out.write(cipher.update(oneByte, 0, 1));
    }
	
}
