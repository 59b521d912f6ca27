/*
 * Keeps the contributed authHandler extensions, each wrapped in a descriptor, and hands out their
 * IAuthHandler implementations. handleExtensionAdded starts each descriptor's extension service
 * and files it under its realm, and handleExtensionRemoved unfiles it and stops it. Callers find a
 * handler in one of two ways: by asking each descriptor from getDescriptors in turn whether its
 * handler claims an HTTP request, or by realm id through a map that initialize creates and that is
 * locked on every access.
 */
package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.servlet.internal.Messages;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Provides indirect access to the contributed authHandler services present in
 * this JVM.
 */
public class AuthHandlerRegistry extends ExtensionRegistryReader<IAuthHandlerDescriptor>
{
	private static final String EXTENSION_POINT_ID = "authHandler"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	
	/**
	 * Single shared instance, created when the class loads.
	 */
	public static final AuthHandlerRegistry INSTANCE = new AuthHandlerRegistry();
	
	/**
	 * Maps realm id to descriptor and is created in initialize, so adding, removing or looking up
	 * by realm before that would synchronize on null and throw NullPointerException. A second
	 * descriptor with the same realm replaces the first.
	 */
	private HashMap<String,IAuthHandlerDescriptor> _descriptorMap;
	
	public AuthHandlerRegistry()
	{
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}
	/**
	 * Used to obtain the authHandler which claims the request
	 * @param request - the request to find a handler for.
	 * @return the registered authHandler that claims the request, or null if none does.
	 */
	public IAuthHandler getAuthService(HttpServletRequest request) throws IOException 
	{
		// Handlers are asked in the order getDescriptors returns them, and the first one that
		// claims the request wins; an empty list yields null.
		Iterator<IAuthHandlerDescriptor> descriptors = getDescriptors().iterator();
		while (descriptors.hasNext()) 
		{
			IAuthHandlerDescriptor descriptor = descriptors.next();
			IAuthHandler service = descriptor.getImplementation();
			// A descriptor that cannot produce its implementation ends the whole search with an
			// IOException naming the request URL, even if a later handler would have claimed the
			// request.
			if (service == null)
			{
				String msg = NLS.bind(Messages.getClientString("AuthHandlerRegistry.FailedHandler"),request.getRequestURL()); //$NON-NLS-1$
				throw new IOException(msg);
			}
			if (service.claimsRequest(request))
			{
				return service;
			}
		}
		return null;
	}


	public IAuthHandler getAuthServiceByRealm(String realmId) 
	{
		if (realmId == null)
		{
			throw new IllegalArgumentException("componentId must not be null"); //$NON-NLS-1$
		}
		// An empty realm id never matches, so it returns null without touching the map.
		if (realmId.length() == 0)
		{
			return null;
		}
		IAuthHandlerDescriptor descriptor;
		// Only the map read is locked; resolving the service happens outside the lock.
		synchronized (_descriptorMap) 
		{
			descriptor = _descriptorMap.get(realmId);
		}
		if (descriptor == null)
		{
			return null;
		}
		// if we have a descriptor, then return the internal service,
		IAuthHandler service = serviceForDescriptor(descriptor);
		return service;
	}
	
	private IAuthHandler serviceForDescriptor(IAuthHandlerDescriptor descriptor)
	{
		// A registry failure is logged and turned into null, so the caller gets the same result as
		// for an unknown realm.
		IAuthHandler service = null;
		try 
		{
			IExtensionServiceElementDescriptor<IAuthHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
			service = extensionServiceElementDescriptor.getImplementation();
		}
		catch (TeamServiceRegistryException exception) 
		{
			logException(exception);
		}
		return service;
	}
	

	@Override
	protected IAuthHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException 
	{
		IAuthHandlerDescriptor descriptor = new AuthHandlerDescriptor(element);
		IExtensionServiceElementDescriptor<IAuthHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		// The service is started before the descriptor is put in the map, so a realm lookup never
		// finds one that has not been started.
		extensionServiceElementDescriptor.start();
		String realmId = descriptor.getRealmAttribute();
		
		synchronized (_descriptorMap) 
		{
			_descriptorMap.put(realmId, descriptor);
		}
		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element, IAuthHandlerDescriptor descriptor) throws Exception 
	{
		String componentId = descriptor.getRealmAttribute();

		synchronized (_descriptorMap) 
		{
			// Removing from the map first means realm lookups stop finding this handler before its
			// service is stopped.
			_descriptorMap.remove(componentId);
		}
		
		IExtensionServiceElementDescriptor<IAuthHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.stop();
	}
	
	@Override
	protected void initialize()
	{
		super.initialize();
		int size = estimateHashedCollectionSize(10);
		_descriptorMap = new HashMap<String,IAuthHandlerDescriptor>(size);
	}
}
