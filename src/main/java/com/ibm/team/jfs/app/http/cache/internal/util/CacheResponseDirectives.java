package com.ibm.team.jfs.app.http.cache.internal.util;

import java.util.List;

import org.apache.http.HttpResponse;

/**
 * The Cache-Control directives of a response. A no-cache or private directive that lists header
 * names applies to those headers only.
 */
public class CacheResponseDirectives extends CacheDirectives {

	public CacheResponseDirectives(HttpResponse response) {
		super(response);
	}

	/** @return whether the whole response must be revalidated before each use (no-cache without fields) */
	public boolean noCache() {
		return hasValue("no-cache", null); //$NON-NLS-1$
	}

	/** @return the headers that must not be sent from a cache without revalidation */
	public List<String> noCacheFields() {
		return getFields("no-cache"); //$NON-NLS-1$
	}

	/** @return whether the whole response is for one user only (private without fields) */
	public boolean privateCache() {
		return hasValue("private", null); //$NON-NLS-1$
	}

	/** @return the headers that are for one user only */
	public List<String> privateCacheFields() {
		return getFields("private"); //$NON-NLS-1$
	}

	public boolean publicCache() {
		return hasDirective("public"); //$NON-NLS-1$
	}

	public boolean mustRevalidate() {
		return hasDirective("must-revalidate"); //$NON-NLS-1$
	}

	public boolean proxyRevalidate() {
		return hasDirective("proxy-revalidate"); //$NON-NLS-1$
	}

	/** @return the s-maxage directive in milliseconds, or null */
	public Long getSMaxAge() {
		return getMillis("s-maxage"); //$NON-NLS-1$
	}
}
