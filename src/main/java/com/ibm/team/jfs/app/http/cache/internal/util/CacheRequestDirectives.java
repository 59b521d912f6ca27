package com.ibm.team.jfs.app.http.cache.internal.util;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * The cache directives of a request: its Cache-Control header, and a Pragma: no-cache as an
 * HTTP/1.0 client sends it.
 */
public class CacheRequestDirectives extends CacheDirectives {

	private final boolean pragmaNoCache;

	public CacheRequestDirectives(HttpRequest request) {
		super(request);
		boolean noCache = false;
		for (Header header : request.getHeaders("Pragma")) { //$NON-NLS-1$
			for (String token : header.getValue().split(",")) { //$NON-NLS-1$
				if ("no-cache".equalsIgnoreCase(token.trim())) { //$NON-NLS-1$
					noCache = true;
				}
			}
		}
		this.pragmaNoCache = noCache;
	}

	/** @return whether the response must not come from a cache without revalidation */
	public boolean noCache() {
		return pragmaNoCache || hasDirective("no-cache"); //$NON-NLS-1$
	}

	/** @return whether only a cached response is wanted */
	public boolean onlyIfCached() {
		return hasDirective("only-if-cached"); //$NON-NLS-1$
	}

	/** @return the min-fresh directive in milliseconds, or null */
	public Long getMinFresh() {
		return getMillis("min-fresh"); //$NON-NLS-1$
	}

	/**
	 * @return the max-stale directive in milliseconds, Long.MAX_VALUE when it has no value (any
	 *         staleness is accepted), or null when it is missing
	 */
	public Long getMaxStale() {
		if (!hasDirective("max-stale")) { //$NON-NLS-1$
			return null;
		}
		if (get("max-stale") == null) { //$NON-NLS-1$
			return Long.valueOf(Long.MAX_VALUE);
		}
		return getMillis("max-stale"); //$NON-NLS-1$
	}
}
