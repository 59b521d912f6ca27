package com.ibm.team.lpa.common.http.client.cache;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RequestDirector;
import org.apache.http.protocol.HttpContext;

/**
 * Callers route requests through execute with the director used for network calls. The other
 * methods read and drop entries by key.
 */
@SuppressWarnings("nls")
public interface IHttpClientCache {
	/**
	 * Equals this interface's fully qualified class name.
	 */
	public static final String SERVICE_NAME = IHttpClientCache.class.getName();
	
	/**
	 * Execute the request or pass the result from a cache hit.
	 * @param director
	 * @param target
	 * @param request
	 * @param context	
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpResponse execute(final RequestDirector director, final HttpHost target, final HttpRequest request, final HttpContext context) throws ClientProtocolException, IOException;
	
	/**
	 * Get the cached response or null if no response is found.  
	 * @param key
	 * @return
	 */
	public HttpResponse get(final String key);

	/**
	 * Invalidate cached response(s) matching key.
	 * @param key
	 * @param context
	 * @param tag
	 */	
	public void invalidate(final String key, HttpContext context, final String tag);

	/**
	 * Invalidate cached response(s) matching any key.
	 * @param keys
	 * @param context
	 * @param tag
	 */
	public void invalidate(final List<String> keys, HttpContext context, final String tag); 
	
	/**
	 * Invalidate cached response(s) matching key for user.
	 * @param keys
	 * @param user or null for shared.
	 * @param tag
	 */
	public void invalidate(final List<String> keys, final String user, final String tag);
	
	/**
	 * Purge cached response(s) 
	 */
	public void purge();
	
	/**
	 * Does the cache store any app specific values?.
	 * @return
	 */
	public boolean mayHaveAppEntries();
}
