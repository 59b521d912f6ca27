package com.ibm.team.vvc.sdk.model;

import com.ibm.team.vvc.sdk.IRequestExecutor;

/**
 * Base model for a VVC resource.
 */
public interface IResource
{
    /**
     * The URI to the resource.
     * 
     * @return the URI of the resource
     */
    String getURI();
    
    /**
     * Returns the ETag for this resource. If the cached instance can be re-used by the request executor the request
     * executor may return <code>null</code> if the ETag wasn't obtained, yet.
     * 
     * @param executor the request executor
     * @return the ETag or <code>null</code> if it wasn't obtained, yet
     */
    String getETag(IRequestExecutor executor);
}
