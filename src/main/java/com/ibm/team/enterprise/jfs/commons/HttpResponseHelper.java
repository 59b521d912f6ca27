/*
 * Copies a response's status line, headers and body into memory, so they can be read after the
 * underlying response is done. The body is read fully into a string and held as UTF-8 bytes.
 * Header lookups match names exactly and are case-sensitive.
 */
package com.ibm.team.enterprise.jfs.commons;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class HttpResponseHelper
{
	private StatusLine statusLine;
	private Header[] headers;
	private InputStream content;
	
	public HttpResponseHelper(HttpResponse response)
	{
		this.statusLine = response.getStatusLine();
		this.headers = response.getAllHeaders();
		try{
			// Content stays null when the response has no entity, and also when reading or
			// encoding throws.
			if(response.getEntity() != null)
			{
				InputStream cont = response.getEntity().getContent();
				//  copy the stream into memory
				String contentString = ResourceUtil.getStringFromStream(cont);
				content = new ByteArrayInputStream(contentString.getBytes("UTF-8"));
			}
		}
		catch(Exception ex)
		{
			//  content stays null if it cannot be read
		}
	}
	
	public StatusLine getStatusLine()
	{
		return statusLine;
	}
	public Header[] getHeaders()
	{
		return headers;
	}
	public InputStream getContent()
	{
		return content;
	}
	
	public Header[] getHeaders(String name)
	{
		// Returns null, not an empty array, when there are no headers or no header matches.
		if(headers == null) return null;
		ArrayList<Header> matching = new ArrayList<Header>();
		for(int i=0; i< headers.length; i++)
		{
			if(headers[i].getName().equals(name)) matching.add(headers[i]);
		}
		if(matching.size() == 0) return null;
		Header[] newHeaders = new Header[matching.size()];
		return matching.toArray(newHeaders);
	}
	
	public Header getFirstHeader(String name)
	{
		if(headers == null) return null;
		for(int i=0; i< headers.length; i++)
		{
			if(headers[i].getName().equals(name)) return headers[i];
		}
		return null;
	}
	
}
