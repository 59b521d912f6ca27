package com.ibm.team.calm.foundation.server;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.linking.IHttpAccess;

/**
 * Hands out HTTP helpers for calls made from the server. Callers choose between the per-method
 * IHttpAccess and the simpler IHttpClient.
 */
public interface IHttpService {
    
    /**
     * Get an IHttpAccess instance which allows you to perform specific http methods.
     * 
     * @return an instance of {@link IHttpAccess} which can be used to perform http GET, POST, PUT, etc requests.
     */
    public IHttpAccess getHttpAccess();
    
    /**
     * Get an IHttpClient object which can be used to perform simple http requests.
     * 
     * @param modifyingResponse whether the response is marked as modifying
     * 
     * @return an instance of IHttpClient
     */
    public IHttpClient getHttpClient(boolean modifyingResponse);
}
