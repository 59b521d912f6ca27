package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.util.concurrent.CountDownLatch;

/**
 * Creates or rebuilds all schemas, each run as exclusive work on a single transaction connection.
 */
public class DatabaseCreationService extends AbstractDatabaseService implements IDatabaseCreationService {

    public CountDownLatch createAllSchemas() throws TeamRepositoryException {
        // Create Indices by default
        return createAllSchemas(true);
    }

    /**
     * Bootstrap items are created only after the exclusive schema work has returned. The latch
     * comes from refreshDatabaseState.
     */
    private CountDownLatch createAllSchemas(final boolean includeIndices) throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                internalCreateAllSchemas(txConnection, includeIndices);
            }
        });
        createCoreBootstrapItems();
        return refreshDatabaseState();       
    }

    /**
     * Create the database schema for the specified package.
     * @param packageNsUri specifies the complete package whose schemas are to be created
     * @throws TeamRepositoryException
     */
    protected void createSchemaForPackage(final String packageNsUri, final boolean includeIndices)
            throws TeamRepositoryException {
        getTransactionService().runExclusive(new ConnectionRunnable() {
            protected void run(Connection txConnection) throws TeamRepositoryException {
                internalCreateSchemaForPackage(packageNsUri, txConnection, includeIndices);
            }
        });
    }
    
    public CountDownLatch rebuildAllSchemasWithIndices() throws TeamRepositoryException {
        // Create Indices
        boolean buildIndices = true;
        return rebuildAllSchemas(buildIndices);
    }
    
    /**
     * The flag decides whether index columns are created during the rebuild.
     */
    public CountDownLatch rebuildAllSchemas(boolean buildIndices) throws TeamRepositoryException {
        return doRebuildSchemas(buildIndices);
    }

    /**
     * rebuild the schemas instantiated by all persisted types.
     * 
     * @param buildIndices create index columns
     * @throws TeamRepositoryException
     */
    protected CountDownLatch doRebuildSchemas(final boolean buildIndices) throws TeamRepositoryException {
        // The database state is set to false before anything is dropped, and it stays false until
        // refreshDatabaseState runs at the end. If the rebuild throws, that refresh is never
        // reached.
        getInternalDatabaseStateService().setDatabaseState(false);        
        getTransactionService().runExclusive(new ConnectionRunnable(){
            protected void run(Connection txConnection) throws TeamRepositoryException {
                internalRebuildAllSchemas(txConnection, buildIndices);
            }
        });
        createCoreBootstrapItems();
        return refreshDatabaseState();
    }
    
    /**
     * rebuild the schemas instantiated by all persisted types.
     * 
     * @param txConnection a valid Connection object to callout to the database.
     * @param buildIndices create index columns
     * @throws TeamRepositoryException
     */
    private void internalRebuildAllSchemas(Connection txConnection, boolean buildIndices) throws TeamRepositoryException {   
        // Drop, provider preparation and create all use the same connection, in this order, inside
        // one exclusive run.
        internalDropAllSchemas(txConnection);  
        getProvider().prepareDbForInitialization(txConnection);
        internalCreateAllSchemas(txConnection, buildIndices);
    }

	private IInternalDatabaseStateService getInternalDatabaseStateService() {
		return getService(IInternalDatabaseStateService.class);
	}

}
