/*
 * Serves an OSLC service provider catalog resource. The catalog is looked up in the catalog
 * extension registry by the request path minus its first segment. It is wrapped with the request
 * URL as its URI, and the lookup's OslcException passes straight to the caller.
 */
package com.ibm.team.rtc.service.internal.oslc.handlers;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.service.internal.oslc.extension.ServiceProviderCatalogExtensionRegistry;
import com.ibm.team.rtc.service.internal.oslc.resources.IServiceProviderCatalog;
import com.ibm.team.rtc.service.internal.oslc.resources.ServiceProviderCatalogResource;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceHandler;
import com.ibm.team.rtc.service.oslc.OslcException;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

/**
 * Resource handler that serves Oslc service provider catalog resources,
 * looking the catalog up in the catalog extension registry.
 */
public final class ServiceProviderCatalogResourceHandler extends AbstractService implements IOslcResourceHandler {
		
	/**
	 * The catalog is resolved before the URI is built, so a failed lookup returns before any
	 * resource is created.
	 */
	public IOslcResource getResource(IPath resourcePath, HttpServletRequest request) throws OslcException {
		IServiceProviderCatalog catalog= getCatalog(resourcePath);
    	String requestUri= request.getRequestURL().toString();
        return new ServiceProviderCatalogResource(URI.create(requestUri), catalog);
	}   

	private IServiceProviderCatalog getCatalog(IPath resourcePath) throws OslcException {
		// The leading segment is dropped. For example, a path of catalog/a gives a, and a bare
		// catalog gives the empty path.
		IPath providerId = resourcePath.removeFirstSegments(1);			
		return ServiceProviderCatalogExtensionRegistry.getInstance().getCatalog(providerId);
    }   
}
