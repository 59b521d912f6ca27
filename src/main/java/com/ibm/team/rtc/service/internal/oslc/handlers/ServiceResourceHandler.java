/*
 * Serves an OSLC service resource. The service is looked up in the service extension registry by
 * the request path minus its first segment. It is wrapped with the request URL as its URI, and
 * lookup failures surface as the registry's OslcException.
 */
package com.ibm.team.rtc.service.internal.oslc.handlers;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.service.internal.oslc.extension.ServiceExtensionRegistry;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceHandler;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.resources.IService;
import com.ibm.team.rtc.service.oslc.resources.ServiceResource;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

/**
 * Resource handler that serves Oslc service resources,
 * looking the service up in the service extension registry.
 */
public final class ServiceResourceHandler extends AbstractService implements IOslcResourceHandler {
		
	public IOslcResource getResource(IPath resourcePath, HttpServletRequest request) throws OslcException {
    	String requestUri= request.getRequestURL().toString();
		// A failed lookup throws here before any resource is created, so the request URL string
		// read above is then unused.
		IService service = getProvider(resourcePath);
		URI serviceURI = URI.create(requestUri);
        return new ServiceResource(serviceURI, service);
	}   

	private IService getProvider(IPath resourcePath) throws OslcException {
		// The first path segment is dropped. For example, service/a is looked up as a, and a bare
		// service looks up the empty path.
		IPath providerId = resourcePath.removeFirstSegments(1);			
		return ServiceExtensionRegistry.getInstance().getService(providerId);
    }   
}
