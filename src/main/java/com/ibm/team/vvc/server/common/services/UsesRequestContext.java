package com.ibm.team.vvc.server.common.services;

/**
 * A Context-using service.
 * Implement this interface if your service needs the request context.
 */
public interface UsesRequestContext extends Service {
	/**
	 * Set the current request context
	 * @param context the current request context
	 */
    public void setRequestContext(RequestContext context);
}
