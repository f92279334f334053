/*
 * Runs a wrapped input stream through a Cipher on demand. doCipher fills outBuf from the source,
 * passes it through cipher.update, and keeps the result in allocated, with buffered unread bytes
 * starting at outPtr. At the end of the source it takes cipher.doFinal instead, and every later
 * call reports -1. The read methods drain allocated and call doCipher again whenever it is empty.
 */
package kr.co.dratelix.javax.crypto;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.dratelix.security.GeneralSecurityException;

public class CipherInputStream extends FilterInputStream {

	private Cipher cipher;
	private byte[] outBuf;	
	private byte[] allocated;
	private int outPtr;
	private int buffered;
	private int offset;
	private boolean isEOS = false;
	
	
    public CipherInputStream(InputStream is) 
    {	
    	this(is, new NullCipher(), 1024);
    }
    
    
    public CipherInputStream(InputStream is, Cipher cipher) 
    {
    	this(is, cipher, 1024);
    }
    
    
    public CipherInputStream(InputStream is, Cipher cipher, int bufSize) 
    {
    	super(is);
    	this.cipher = cipher;
    	    	
    	//outBuf를 cipher의 Block size의 배수로 만든다.
    	
    	if (bufSize < this.cipher.getBlockSize()) {
    		bufSize = this.cipher.getBlockSize();
    	} else if (this.cipher.getBlockSize() > 0) {   		
    		 bufSize -= (bufSize % this.cipher.getBlockSize());    		
    	}
    
    	outBuf = new byte[bufSize];
    }
    
    
    public synchronized int available() throws IOException 
    {
    	// Counts only bytes already processed, without reading the source.
    	return buffered;
    }
    

    private int doCipher() throws IOException 
    {
		if(isEOS)
		{
			return -1;
		}
	
		int attempts = 0; 
		int b;
		
		for( ; true; ) 
		{
			// stream으로부터 모두 읽기
			b = in.read(outBuf, offset, outBuf.length - offset);				
		    if(b != 0) break;
			
			// Ten reads in a row that return zero bytes are treated as a stalled source.
			if(++attempts == 10) 
			{
				throw new EOFException("입력 스트림에 가용한 데이터가 없습니다.");
			}		    
		}
		
		if(b == -1)
		{
			b = 0;
			isEOS = true;
		}
		
		offset += b;
		
		try
		{
			if(isEOS)
			{
				allocated = cipher.doFinal();
			}
			else
			{
				allocated = cipher.update(outBuf, 0, offset);
				offset = 0;
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("암복호화 오류: " + e.toString());
		}
		
		// May be 0 when update yields nothing yet; the read loops then call doCipher again.
		buffered = allocated.length;
		outPtr = 0;
		return buffered;
    }
    
   
    public synchronized int read() throws IOException 
    {
		while(true) 
		{	
		    if(buffered > 0) 
		    {
				buffered--;
				// Masking keeps byte values in 0 to 255, so a 0xFF byte is not mistaken for end of
				// stream.
				return 0xff & allocated[outPtr++];					   
		    }
		    	
		    int c = doCipher();
		    if (c == -1) {
			return -1;
		    }
		}			
        
    }
    
  
    public synchronized int read(byte b[]) throws IOException 
    {
    	return read(b, 0, b.length);
    }
    
  
    public synchronized int read(byte b[], int off, int len) throws IOException 
    {
    	int k = 0;
		
		while(true) 
		{	
		    if(buffered >= len) 
		    {
		    	System.arraycopy(allocated, outPtr, b, off + k, len);
				buffered -= len;
				outPtr += len;
				k += len;
				break;
		    }
		    	
		    if(buffered > 0) 
		    {
		    	System.arraycopy(allocated, outPtr, b, off + k, buffered);

				len -= buffered;
				k += buffered;
		
				buffered = 0;
		    }
		    
		    int c = doCipher();
		    if (c == -1) {
		    	break;
		    }
		}
	
		// A zero len returns 0 at once, since buffered >= 0 always holds; -1 comes only when
		// nothing was copied.
		if (k == 0 && len > 0) {
		    return -1;
		} else {
		    return k;
		}
    }
    
    public synchronized long skip(long n) throws IOException 
    {
    	// Skips by reading into a throwaway array of n bytes, so n must fit an int.
    	int k = read(new byte[(int)n]);
    	return k < 0 ? 0 : k;
    }
    
    
}
