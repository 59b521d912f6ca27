package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IStatus;

/**
 * Creates database schemas and returns the results
 */
public interface IDatabaseCreationService {

    /**
     * Creates the database schemas, starting as PROVISIONING. Does not create indices.
     * After creating all the schemas, the configuration state is set to STARTING.
     * 
     * @return a CountDownLatch that indicates when the creating has completed
     */
    public abstract CountDownLatch createAllSchemas() throws TeamRepositoryException;

    /**
     * Recreates the database record by replacing the installation item in the
     * database and populating the package map.  This should only be called 
     * during restore.  
     */
    public abstract CountDownLatch rebuildAllSchemasWithIndices() throws TeamRepositoryException;

    /**
     * Recreates the database schema. This should only be called during restore.
     * Indices are rebuilt if rebuildIndices is true
     */
    public abstract CountDownLatch rebuildAllSchemas(final boolean rebuildIndices) throws TeamRepositoryException;

    /**
     * Reports its outcome as an IStatus instead of throwing, so callers must inspect the returned
     * status to detect failure.
     */
    public abstract IStatus performPostCreateTablesAction();
    
}
