/*
 * Runs the storage service's migration estimate with the same setup as the online migration. It
 * sets the repository properties, starts the service registry, checks the database and runs this
 * object as admin so that run calls migrationEstimate. There is no prompt and no stop-file
 * handling. Return codes are 0 for success, 2 when no database is found and 3 for any caught
 * exception.
 */
package com.ibm.team.jfs.sdk.storage.internal.migration;

import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;

/**
 * This command analyzes the JFS repository storage requirement.
 * 
 */
public class JFSOnlineMigrateEstimateCommand extends AbstractJFSOnlineMigrateCommand implements ITransactionRunnable<Boolean> {

    private static final int RC_REPOSITORY_ERROR_DURING_MIGRATION = 3;

    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;


    @Override
    protected int execute() throws Exception {

        // these have to be set before the context is started
        setRepositoryProperty(SP_dontStartServerOnVersionMismatchErrors, false);
        setRepositoryProperty(SP_db_allowConcurrentAccess, true); // we have to access the database while the server is using it; this property allows this

        try {

            // Started inside the try so the finally stops it on the early return as well.
            TeamServiceRegistry.INSTANCE.start(new String[0]);

            // A false result returns 2. A lock-id failure throws and is mapped to 3 below.
            if (!checkDatabase())
                return RC_DATABASE_DOES_NOT_EXIST;
            
            // Calls run as admin. No success message is logged here, so any output comes from the
            // storage service.
            TeamServiceContext.runAsAdmin(this);
            
        } catch (TeamRepositoryException e) {
            getLog().logError(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR_DURING_MIGRATION;
        } catch ( RuntimeException e) {
            getLog().logError(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR_DURING_MIGRATION;
        } catch ( Exception e) {
            getLog().logError(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR_DURING_MIGRATION;
        } finally {
            TeamServiceRegistry.INSTANCE.stop();
        }

        return 0;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.ITransactionRunnable#run()
     */
    @Override
    public Boolean run() throws TeamRepositoryException {
        IStorageServiceInternal service = ((IStorageServiceInternal) getService(IStorageServiceInternal.class));
        // Nothing from the estimate is kept. run answers true whenever the call doesn't throw.
        service.migrationEstimate();
        return  true;
    }

}
