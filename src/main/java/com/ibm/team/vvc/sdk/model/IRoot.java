package com.ibm.team.vvc.sdk.model;

import com.ibm.team.vvc.sdk.IRequestExecutor;

import java.util.List;

/**
 * Root of the proxy model. Represents the top element of the model.
 */
public interface IRoot
{

    /**
     * Creates a new configuration space asynchronously. Poll the configuration space for it's status and if it is
     * available.
     * 
     * @param requestExecutor the request executor
     * @param name the name of the configuration space
     * @param description an optional description
     * @return the new configuration space or <code>null</code> if creating the configuration space failed
     */
    IConfigurationSpace createConfigurationSpace(IRequestExecutor requestExecutor, String name, String description);

    /**
     * Gets all configuration spaces available on the server.
     * 
     * @param requestExecutor the request executor
     * @return the list of configuration spaces in this repository or an empty list if none can be found
     */
    List<IConfigurationSpace> getConfigurationSpaces(IRequestExecutor requestExecutor);

    /**
     * Returns the configuration represented by <code>uri</code>.
     * 
     * @param requestExecutor the request executor
     * @param uri a configuration URI
     * @return the configuration or <code>null</code> if the URI doesn't represent a configuration
     */
    IConfiguration getConfiguration(IRequestExecutor requestExecutor, String uri);

    /**
     * Returns the configuration checksum represented by <code>uri</code>.
     * 
     * @param requestExecutor the request executor
     * @param uri a configuration URI
     * @return the configuration checksum or <code>null</code> if the URI doesn't represent a configuration
     */
    IConfigurationChecksum getConfigurationChecksum(IRequestExecutor requestExecutor, String uri);
}
