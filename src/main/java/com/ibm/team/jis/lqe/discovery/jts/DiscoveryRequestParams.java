package com.ibm.team.jis.lqe.discovery.jts;

import org.apache.http.protocol.HttpContext;

public class DiscoveryRequestParams {

	private boolean externalScope;
	private HttpContext httpContext;
	/**
	 * Integer rather than int so that null means "not set". No constructor assigns it, so it stays
	 * null until the setter is called.
	 */
	private Integer cacheRefreshInterval;
	
	public DiscoveryRequestParams()
	{
	}

	public DiscoveryRequestParams(HttpContext httpContext)
	{
		this.httpContext = httpContext;
	}

	@Deprecated
	public DiscoveryRequestParams(boolean externalScope, HttpContext httpContext)
	{
		this.externalScope = externalScope;
		this.httpContext = httpContext;
	}

	@Deprecated
	public void setExternalScope(boolean externalScope) {
		this.externalScope = externalScope;
	}

	@Deprecated
	public boolean isExternalScope() {
		return externalScope;
	}

	/**
	 * Sets the HTTP context used for discovery requests
	 */
	public void setHttpContext(HttpContext httpContext) {
		this.httpContext = httpContext;
	}

	/**
	 * Gets the HTTP context used for discovery requests
	 */
	public HttpContext getHttpContext() {
		return httpContext;
	}

	/**
	 * Sets the cache refresh interval. A null value is allowed; negative values are rejected.
	 * @param cacheRefreshInterval the new refresh interval
	 */
	public void setCacheRefreshInterval(Integer cacheRefreshInterval) {
		// The null check must come first, because unboxing null would throw NullPointerException.
		// Zero is accepted; only negatives are rejected.
		if (cacheRefreshInterval != null && cacheRefreshInterval < 0) {
			throw new IllegalArgumentException("The cache refresh interval cannot be less than 0");
		}
		this.cacheRefreshInterval = cacheRefreshInterval;
	}
	
	/**
	 * Gets the currently configured cache refresh interval
	 */
	public Integer getCacheRefreshInterval() {
		return cacheRefreshInterval;
	}
}
