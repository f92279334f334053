package kr.co.dratelix.javax.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kr.co.dratelix.security.GeneralSecurityException;

public class CipherOutputStream extends FilterOutputStream {

	private Cipher cipher;
	/**
	 * Single-byte buffer reused by write(int). Writes are synchronized.
	 */
	private byte[] allocated = new byte[1];
	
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
			byte[] tmp = cipher.doFinal();
			out.write(tmp);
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
    	byte[] tmp = cipher.update(b, off, len);
		out.write(tmp);
    }
    
    
    public synchronized void write(int b) throws IOException
    {
    	allocated[0] = (byte)b;
    	byte[] tmp = cipher.update(allocated, 0, 1);
		out.write(tmp);
    }
	
}
