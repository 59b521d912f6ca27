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
}
