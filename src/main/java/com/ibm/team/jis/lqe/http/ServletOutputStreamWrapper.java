package com.ibm.team.jis.lqe.http;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
   A ServletOutputStream that delegates to a plain OutputStream.
 */
public class ServletOutputStreamWrapper extends ServletOutputStream
{
	protected final OutputStream _base;

    /**
     * A null base is rejected here, not at the first write.
     */
    public ServletOutputStreamWrapper( OutputStream base )
    {
        if (base == null)
            throw new IllegalArgumentException( "base must not be null" );
        _base = base;
    }
	
	/**
	 * Closing this stream closes the base stream too.
	 */
	@Override
    public void close()
		throws IOException
	{
		_base.close();
	}
	
	/**
	 * Equality and hash come from the base stream, not from this wrapper.
	 */
	@Override
    public boolean equals( Object obj )
	{
		return _base.equals( obj );
	}
	
	@Override
    public void flush()
		throws IOException
	{
		_base.flush();
	}
	
	@Override
    public int hashCode()
	{
		return _base.hashCode();
	}
	
	@Override
    public String toString()
	{
		return _base.toString();
	}
	
	@Override
    public void write( byte[] b, int off, int len )
		throws IOException
	{
		_base.write( b, off, len );
	}
	
	@Override
    public void write( byte[] b )
		throws IOException
	{
		_base.write( b );
	}
	
	@Override
    public void write( int b )
		throws IOException
	{
		_base.write( b );
	}

	/**
	 * The base stream is written blocking, so it is always ready.
	 */
	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void setWriteListener( WriteListener writeListener )
	{
		throw new IllegalStateException( "The wrapped stream is written blocking" ); //$NON-NLS-1$
	}
}
