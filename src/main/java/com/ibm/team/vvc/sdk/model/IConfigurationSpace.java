package com.ibm.team.vvc.sdk.model;

import com.ibm.team.vvc.sdk.IRequestExecutor;

/**
 * Root of a configuration.
 */
public interface IConfigurationSpace extends IResource
{
    /**
     * Creates a new workspace in this configuration space and waits until it is created and available or failed.
     * 
     * @param requestExecutor the request executor
     * @param name the name (title) of the workspace
     * @param description optional description of the workspace
     * @return the workspace
     */
    IWorkspace createWorkspace(IRequestExecutor requestExecutor, String name, String description);

    /**
     * Obtains a configuration that was last used by a user
     * 
     * @param requestExecutor the request executor
     * @return the configuration or <code>null</code> if there was none or it wasn't accessible from the model
     */
    IConfiguration getLastUsedConfigurationForUser(IRequestExecutor requestExecutor);
}
