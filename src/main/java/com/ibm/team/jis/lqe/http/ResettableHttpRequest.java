/*
 * Lets a caller substitute the request body and parameters seen by downstream code while
 * everything else still comes from the wrapped request. Once resetContent supplies bytes,
 * getInputStream and getReader serve them instead of the original body. Each of these builds its
 * view lazily, keeps it, and refuses if the other view was already handed out. Once
 * resetParameters supplies a map, the four parameter getters read it, and a null map restores
 * delegation.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.server.monitoring.util.ServletInputStreamWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.http.NameValuePair;

/**
 * HttpServletRequest wrapper that allows for resetting the content data
 * 
 */
public class ResettableHttpRequest extends HttpServletRequestWrapper
{

	/**
	 * A null value means the body still comes from the wrapped request.
	 */
	protected byte[]                content;
	protected ServletInputStream    contentStream;
	protected BufferedReader        contentReader;
	protected Map<String, String[]> _parmMap;	

    public ResettableHttpRequest( HttpServletRequest request )
    {
        super( request );
    }
	
	@Override
    public ServletInputStream getInputStream()
		throws IOException
	{
		if( content == null )
			return super.getInputStream();
		if( contentReader != null )
			throw new IllegalStateException( "getReader() already called" );
		if( contentStream == null )
			contentStream = new ServletInputStreamWrapper( new ByteArrayInputStream( content ) );
		return contentStream;
	}
	
	@Override
    public BufferedReader getReader()
		throws IOException
	{
		if( content == null )
			return super.getReader();
		if( contentStream != null )
			throw new IllegalStateException( "getInputStream() already called" );
		if( contentReader == null )
			contentReader = new BufferedReader( new InputStreamReader( new ByteArrayInputStream( content ) ) );
		return contentReader;
	}
	
	public void resetContent( byte[] content )
	{
		this.content = content;
		// Clearing both cached views lets the next call start from the first new byte and lifts
		// the stream-or-reader restriction.
		contentStream = null;
		contentReader = null;
	}
	
	public void resetParameters( Map<String, String[]> parmMap )
	{
		_parmMap = parmMap;
	}
	
	public void resetParameters( List<NameValuePair> nvps )
	{
		if( nvps != null )
		{
			// Repeated names accumulate in list order; for example, a=1, b=2, a=3 yields a mapped
			// to [1, 3] and b to [2].
			_parmMap = new HashMap<String, String[]>();
			for( NameValuePair nvp : nvps )
			{
				String[] newVals;
				if( this._parmMap.containsKey( nvp.getName() ) )
				{
					String[] oldVals = this._parmMap.get( nvp.getName() );
					// The array grows by one per extra value, copying the earlier values first.
					newVals = new String[ oldVals.length + 1 ];
					for( int i = 0; i < oldVals.length; i++ )
						newVals[ i ] = oldVals[ i ];
					newVals[ oldVals.length ] = nvp.getValue();
				}
				else
				{
					newVals = new String[ 1 ];
					newVals[ 0 ] = nvp.getValue();
				}
				this._parmMap.put( nvp.getName(), newVals );
			}
		}
		else
			_parmMap = null;
		resetParameters( _parmMap );
	}
	
	@Override
    public String getParameter( String name )
	{
		if( _parmMap == null )
			return super.getParameter( name );
		String[] values = _parmMap.get( name );
		// A name mapped to an empty array is treated like an absent one.
		if( values == null || values.length == 0 )
			return null;
		return values[ 0 ];
	}
	
	@Override
    public Map getParameterMap()
	{
		if( _parmMap == null )
			return super.getParameterMap();
		// Callers get a read-only view of the map, but the value arrays are the stored ones.
		return Collections.unmodifiableMap( _parmMap );
	}
	
	@Override
    public Enumeration getParameterNames()
	{
		if( _parmMap == null )
			return super.getParameterNames();
		return new Enumeration<String>() {
			// The iterator is taken when the enumeration is created, not at the first element.
			Iterator<String> i = _parmMap.keySet().iterator();
			
			@Override
            public boolean hasMoreElements()
			{
				return i.hasNext();
			}
			
			@Override
            public String nextElement()
			{
				if( !hasMoreElements() )
					throw new NoSuchElementException();
				return i.next();
			}
		};
	}

	@Override
    public String[] getParameterValues( String name )
	{
		if( _parmMap == null )
			return super.getParameterValues( name );
		String[] values = _parmMap.get( name );
		// This returns the stored array itself rather than a copy.
		if( values == null )
			return null;
		else
			return (String[])values;
	}

}
