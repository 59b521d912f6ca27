package com.ibm.team.rtc.service.internal.oslc;

import com.ibm.team.rtc.service.internal.oslc.resources.IServiceProvider;
import com.ibm.team.rtc.service.oslc.OslcException;

import org.eclipse.core.runtime.IPath;

/**
 * Handlers should implement this interface and map from an oslcServiceProviderHandler 
 * extension for the service provider location.
 */
public interface IProviderHandler {

    /**
     * Gets a specific service provider by its path.
     * 
     * @param providerLocation path of the provider to return. 
     *                    Multiple resource paths will map to the same service
     * @return IServiceProvider requested. Should not be null.
     * @throws OslcException not-found if no provider for the path
     */
    IServiceProvider getProvider(IPath providerLocation) throws OslcException;
}
