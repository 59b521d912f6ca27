package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.IRequestHandler;

/**
 * This interface returns the registered Request handlers
 * 
 */
public interface IServiceContext
{
	/**
	 * Handler paths are built on this prefix; ServiceContext registers "/commit" under it.
	 */
	public final static String SERVICE_PREFIX = "/com.ibm.team.git.internal.resources.IGitResourceRestService";
	
	/**
	 * Return the registered handler for the uri path 
	 * 
	 * @param uriPath {@link String} A unique URI path
	 * @return {@link IRequestHandler}
	 */
	public IRequestHandler getHandler(String uriPath);
}
