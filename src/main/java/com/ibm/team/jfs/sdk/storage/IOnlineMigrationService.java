package com.ibm.team.jfs.sdk.storage;

/**
 * Interface to track which resources have been processed by online migration.
 */
public interface IOnlineMigrationService {

    /**
     * @param resource to be checked if it has been processed
     * @return <code>true</code> if it has been processed
     */
    boolean hasBeenProcessed(IResource resource);

    /**
     * Marks the given resource as processed.
     * @param resource
     */
    void maskAsProcessed(IResource resource);
}
