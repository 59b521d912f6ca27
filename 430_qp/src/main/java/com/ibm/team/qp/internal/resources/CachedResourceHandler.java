/*
 * Checks a caching URI: a caching id that doesn't match gives a 404. Otherwise it sets a one-year
 * Cache-Control header and compares the bundle's ETag with the request.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CachedResourceHandler extends AbstractResourceHandler {

	/**
	 * 365 × 24 × 60 × 60 = 31,536,000 seconds, one year; this fits in int arithmetic.
	 */
	private static final long MAX_AGE_SECONDS = 365 * 24 * 60 * 60;

	@Override
	public boolean handle(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException {
		if (!CacheSupport.cacheIdMatches(uri)) {
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
		}

		RequestUtil.setCacheControlHeader(MAX_AGE_SECONDS, response);

		if (handleETag(uri, Activator.getDefault().getBundleETag(), request, response)) {
			return true;
		}

		// False means headers are set but nothing is sent, so the caller must still render the
		// body.
		return false;
	}
}
