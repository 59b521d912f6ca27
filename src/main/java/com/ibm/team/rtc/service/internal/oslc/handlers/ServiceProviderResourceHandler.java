/*
 * Serves an OSLC service provider resource. The provider is looked up in the service provider
 * extension registry by the request path minus its first segment. It is wrapped with the request
 * URL as its URI, and the registry's OslcException passes through unchanged.
 */
package com.ibm.team.rtc.service.internal.oslc.handlers;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.service.internal.oslc.extension.ServiceProviderExtensionRegistry;
import com.ibm.team.rtc.service.internal.oslc.resources.IServiceProvider;
import com.ibm.team.rtc.service.internal.oslc.resources.ServiceProviderResource;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceHandler;
import com.ibm.team.rtc.service.oslc.OslcException;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

/**
 * Resource handler that serves Oslc service provider resources,
 * looking the provider up in the service provider extension registry.
 */
public final class ServiceProviderResourceHandler extends AbstractService implements IOslcResourceHandler {
		
	public IOslcResource getResource(IPath resourcePath, HttpServletRequest request) throws OslcException {
		IServiceProvider provider= getProvider(resourcePath);
    	// The resource URI is the address the client requested, without any query string.
    	URI uri= URI.create(request.getRequestURL().toString());
        return new ServiceProviderResource(uri, provider);
	}   

	private IServiceProvider getProvider(IPath resourcePath) throws OslcException {
		// For example, a path of provider/a is looked up as a, and a one-segment path is looked up
		// as the empty path.
		IPath providerId = resourcePath.removeFirstSegments(1);			
		return ServiceProviderExtensionRegistry.getInstance().getServiceProvider(providerId);
    }   
}
