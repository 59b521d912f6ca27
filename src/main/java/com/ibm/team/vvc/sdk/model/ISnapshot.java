package com.ibm.team.vvc.sdk.model;

import com.ibm.team.vvc.sdk.IRequestExecutor;

/**
 * Represents a snapshot in a configuration.
 */
public interface ISnapshot extends IConfiguration
{
    /**
     * Creates a new workspace from this snapshot and waits until it is created and available or failed. The workspace
     * is created in the same configuration space as this snapshot.
     * 
     * @param requestExecutor the request executor
     * @param name the name (title) of the workspace
     * @param description optional description of the workspace
     * @return the workspace
     */
    IWorkspace createWorkspace(IRequestExecutor requestExecutor, String name, String description);
    
    /**
     * Returns the workspace this snapshot belongs to.
     *
     * @param requestExecutor the request executor
     * @return the workspace this snapshot belongs to or <code>null</code> if the model isn't able to obtain it
     */
    IWorkspace getWorkspace(IRequestExecutor requestExecutor);
    
    /**
     * Waits until the snapshot is ready or fails (i.e. creating a snapshot failed).
     * 
     * @param requestExecutor the request executor
     */
    void waitUntilReady(IRequestExecutor requestExecutor);
    
    /**
     * Checks if this snapshot can be archived or restored.
     *
     * @param requestExecutor the request executor
     * @return <code>true</code> iff this snapshot can be archived or restored, <code>false</code> if the model
     *         wasn't able to obtain this information
     */
    boolean canArchiveOrRestore(IRequestExecutor requestExecutor);
}
