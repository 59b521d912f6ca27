package com.ibm.team.jfs.sdk.storage;

/**
 * Interface for handlers that migrate resources.
 */
public interface IOnlineMigrationHandler {

    /**
     * @return the version the resources are migrated to.
     */
    int getNewVersion();
    
    /**
     * The default handler logs errors instead of throwing them.
     */
    void handle(IMigrationContext context);

    int estimateNumberOfResourceStates(IMigrationContext context);
}
