package com.ibm.team.vvc.sdk.model;

import com.ibm.team.vvc.sdk.IRequestExecutor;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;

/**
 * Base model for a snapshot and a workspace
 */
public interface IConfiguration extends IResource
{
    /**
     * Returns all versions for the given resources. Only versions of resources that have a mapping are returned.
     * 
     * @param executor the request executor
     * @param resources the resources to query
     * @return the resources to versions map or an empty map if none can be found
     */
    Map<String, String> getVersionsFor(IRequestExecutor executor, Collection<String> resources);
    
    /**
     * @param executor the request executor
     * @return the parent configuration or <code>null</code> if there is none or it is not accessible from the model
     */
    IConfiguration getParentConfiguration(IRequestExecutor executor);
    
    /**
     * @param executor the request executor
     * @return the owning workspace to this configuration or <code>null</code> if there is none or it is not accessible from the model
     */
    IWorkspace getParentWorkspace(IRequestExecutor executor);

    /**
     * Retrieves the checksum for a configuration.
     * 
     * @param executor the request executor
     * @return the checksum or <code>null</code> if the checksum wasn't collected, yet
     */
    BigInteger getChecksum(IRequestExecutor executor);
}
