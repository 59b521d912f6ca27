package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;

/**
 * A filter that does not call the chain stops the remaining filters.
 */
public interface Filter {

	/**
	 * Handles the call, passing control on through the given chain.
	 */
	Object doFilter(RequestContext context, RestMethodCall methodCall, FilterChain chain);
	
}
