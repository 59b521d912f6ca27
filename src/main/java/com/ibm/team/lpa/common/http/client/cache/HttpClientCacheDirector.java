/*
 * A RequestDirector decorator that routes every execute call to the IHttpClientCache. It passes
 * the wrapped director along so the cache can run the real request when it does not answer from a
 * cached result.
 */
package com.ibm.team.lpa.common.http.client.cache;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.RequestDirector;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("nls")
public class HttpClientCacheDirector implements RequestDirector {

	protected final RequestDirector _director;
	protected final IHttpClientCache _cache;
	
	public HttpClientCacheDirector(final IHttpClientCache cache, final RequestDirector director) {
		_director = director;
		_cache = cache;
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException, IOException {
		return _cache.execute(_director, target, request, context);
	}
}
