package com.ibm.team.rtc.service.oslc;

import com.ibm.team.rtc.service.internal.oslc.resources.IServiceProviderCatalog;

import org.eclipse.core.runtime.IPath;

/**
 * Handles returning the catalog
 */
public interface ICatalogHandler {

    /**
     * Get the catalog for a specified service path
     * @param servicePath the context path to the service (not {@code null})
     * @return the catalog (not {@code null})
     * @throws OslcException if an error occurs retrieving the catalog
     */
    IServiceProviderCatalog getCatalog(IPath servicePath) throws OslcException;
}
