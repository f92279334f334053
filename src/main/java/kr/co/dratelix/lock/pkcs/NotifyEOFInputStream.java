/*
 * Passes reads through to a wrapped stream and tells every registered EOFListener, once, when the
 * stream first reports end of data. After that, both read methods return -1 without touching the
 * wrapped stream. FilterInputStream's read(byte[]) goes through the three-argument read, so it is
 * covered too.
 */
package kr.co.dratelix.lock.pkcs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * EOF(end of file)에 도달했음을 클라이언트 객체에게 알려주기 위한 스트림 
 */
class NotifyEOFInputStream extends FilterInputStream
{
    private Vector vec ;
    private boolean eof = false ;
    public NotifyEOFInputStream(InputStream is) 
    {
	super(is);
	vec = new Vector() ;
    }
    public void addEOFListener(EOFListener client)
    {
	vec.addElement(client) ;
    }
    private void notifyEndOfFile() throws IOException
    {
	Enumeration enu = vec.elements();
	for (;enu.hasMoreElements();)
	{
	    ((EOFListener)enu.nextElement()).notifyEOF() ;
	}
    }
    public int read() throws IOException
    {
	if ( eof )
	{
	    return -1;
	}
	int     c = in.read();
	if (c == -1)
	{
	    // Set before notifying, so a listener that throws cannot cause a second notification on
	    // the next read.
	    eof = true ;
	    notifyEndOfFile() ;
	}
	return c;
    }

    public int read(byte b[], int off, int len) throws IOException
    {
	if ( eof )
	{
	    return -1;
	}
	int cnt = in.read(b, off, len);
	if ( cnt == -1 )
	{
	    eof = true ;
	    notifyEndOfFile() ;
	}
	return cnt ;
    }
}
