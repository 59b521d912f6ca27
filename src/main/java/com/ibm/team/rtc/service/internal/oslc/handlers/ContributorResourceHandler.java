/*
 * Serves a contributor resource for any path. The resource path is ignored, and the resource is
 * created from the request URL together with the repository item service, which is handed to it.
 */
package com.ibm.team.rtc.service.internal.oslc.handlers;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceHandler;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.resources.ContributorResource;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

public final class ContributorResourceHandler extends AbstractService implements IOslcResourceHandler {
    public IOslcResource getResource(IPath resourcePath, HttpServletRequest request) throws OslcException {		
    	// Servlet getRequestURL rebuilds the URL without the query string, so query parameters do
    	// not become part of the resource URI.
    	String requestUri = request.getRequestURL().toString();
        return ContributorResource.create(URI.create(requestUri), (IRepositoryItemService) getService(IRepositoryItemService.class));
    }
}
