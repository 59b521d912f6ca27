/*
 * Maps request URI paths to handlers built once from the given service, and finds a handler by
 * comparing a path to each registered key while ignoring letter case.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.IRequestHandler;
import com.ibm.team.git.service.internal.handlers.AuthHandler;
import com.ibm.team.git.service.internal.handlers.CommitHandler;
import com.ibm.team.repository.service.AbstractService;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for registering the request handlers.
 * 
 *  
 */
public class ServiceContext implements IServiceContext {

	private Map<String, IRequestHandler> handlerRegistry = new HashMap<String, IRequestHandler>(); 

	public ServiceContext(AbstractService service)
	{
		handlerRegistry.put(SERVICE_PREFIX + "/commit", new CommitHandler(service));
		handlerRegistry.put(AuthHandler.KEY, new AuthHandler(service));
	}

	@Override
	public synchronized IRequestHandler getHandler(String uriPath) 
	{
		if (uriPath == null) throw new IllegalArgumentException();		
		// Keys are scanned one by one instead of using get, so a path differing only in case still
		// matches.
		for (String key : handlerRegistry.keySet())
		{
			if (uriPath.equalsIgnoreCase(key))
				return handlerRegistry.get(key);
		}		
		// An unregistered path yields null, not an exception.
		return null;
	}
}
