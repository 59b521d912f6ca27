/*
 * Looks up one service by its context path, or returns every service as an OSLC resource.
 */
package com.ibm.team.rtc.service.oslc;

import com.ibm.team.rtc.service.oslc.resources.IService;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

/**
 * The service handler
 */
public interface IServiceHandler {

    IService getService(IPath servicePath) throws OslcException;
    
    Collection<IOslcResource> getServices();
}
