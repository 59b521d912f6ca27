/*
 * Serves files requested under a _c/<id>/ prefix: a stale id gets 404, a current one gets a
 * 365-day cache header, an ETag check against the bundle ETag, then static-file streaming.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.server.internal.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CachedResourceHandler extends StaticFileResourceHandler {

	private static final long MAX_AGE_SECONDS = 365*24*60*60; // 365 days

	@Override
	public boolean handle(String path, HttpServletRequest req, HttpServletResponse resp, IServiceProvider clientServiceProvider) throws HttpException {
		if (CacheSupport.isCachingUrl(path)){
			// ensure correctly cached url
			if (!CacheSupport.cacheIdMatches(path))
				throw new HttpException(HttpServletResponse.SC_NOT_FOUND); // cached url that is not the latest bundle
			
			RequestUtil.setCacheControlHeader(MAX_AGE_SECONDS, resp);
			// Every cached file shares the bundle ETag, since the id in its path must already
			// equal that ETag.
			if (handleETag(path, Activator.getDefault().getBundleETag(), req, resp)) return true;
			return super.handle(path, req, resp, clientServiceProvider);
		}
		return false;
	}

	@Override
	protected String getResourceUrl(String path) throws HttpException {
		// Example: _c/abc/app.js becomes app.js, then public/app.js in the parent.
		return super.getResourceUrl(CacheSupport.fromCachingUri(path));
	}

}
