/*
 * Lets a filter hand the call on to the filters after it.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;

public interface FilterChain {
	
	Object doFilter(RequestContext context, RestMethodCall methodCall);

}
