package com.ibm.team.rtc.service.oslc;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

/**
 * Handles returning an OSLC resource as an operation (for example, GET, POST, PUT, DELETE)
 */
public interface IOslcResourceHandler {

    /**
     * Get the OSLC resource for a specified path
     * @param path the context path for the resource to get
     * @param request the HTTP request
     * @return the OSLC resource
     * @throws OslcException if an error occurs retrieving the resource
     */
    public IOslcResource getResource(IPath path, HttpServletRequest request) throws OslcException;
}
