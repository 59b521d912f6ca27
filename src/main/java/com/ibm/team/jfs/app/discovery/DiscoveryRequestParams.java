package com.ibm.team.jfs.app.discovery;

import org.apache.http.protocol.HttpContext;

/**
 * Additional parameters of a discovery request: the HTTP context to run it in and how long a
 * cached answer may be used (see {@link com.ibm.team.jis.lqe.discovery.jts.DiscoveryRequestParams},
 * which holds them).
 */
public class DiscoveryRequestParams extends com.ibm.team.jis.lqe.discovery.jts.DiscoveryRequestParams {

	public DiscoveryRequestParams() {
		super();
	}

	public DiscoveryRequestParams(HttpContext httpContext) {
		super(httpContext);
	}
}
