/*
 * Interface a migration handler reads its handler id, version range, mode, batch size and progress
 * monitor from, and calls to pause.
 */
package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMigrationContext {

    String getHandlerId();
    
    int getMigrateFromVersion();
    
    int getMigrateToVersion();
    
    boolean isOfflineMigration();

    int getRequestedResourceStatesPerRun();

    IProgressMonitor getProgressMonitor();

    void pause() throws TeamRepositoryException;
}
