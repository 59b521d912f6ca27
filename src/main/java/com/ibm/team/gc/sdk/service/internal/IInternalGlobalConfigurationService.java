/*
 * Extends the global configuration service with one setter for the application URI.
 */
package com.ibm.team.gc.sdk.service.internal;

import com.ibm.team.gc.sdk.service.IGlobalConfigurationService;

public interface IInternalGlobalConfigurationService extends IGlobalConfigurationService {
    
    void setApplicationUri(String applicationUri);
 
    
    
}
