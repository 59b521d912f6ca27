/*
 * Reverts an online migration of the storage service. execute sets the repository properties,
 * starts the service registry, checks the database and asks for confirmation unless no prompt is
 * required. It then runs this object as admin so that run calls onlineMigrationRevert, and logs
 * success. Return codes are 0 for success, 2 when no database is found, 3 for any caught exception
 * and 4 when the user declines. The registry is stopped on every exit path.
 */
package com.ibm.team.jfs.sdk.storage.internal.migration;

import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import org.eclipse.osgi.util.NLS;

/**
 * Command to revert a non-blocking migration process, using the file storage service (Blob storage).
 * 
 */
public class JFSOnlineMigrateRevertCommand extends AbstractJFSOnlineMigrateCommand implements ITransactionRunnable<Boolean> {

    private static final int RC_USER_DECLINED = 4;

    private static final int RC_ERROR_DURING_COMMAND_RUN = 3;

    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;

    @Override
    protected int execute() throws Exception {

        // these have to be set before the context is started
        setRepositoryProperty(SP_dontStartServerOnVersionMismatchErrors, false);
        setRepositoryProperty(SP_db_allowConcurrentAccess, true); // we have to access the database while the server is using it; this property allows this

        try {

            // Started inside the try so the finally also stops it after an early return for a
            // missing database or a declined prompt.
            TeamServiceRegistry.INSTANCE.start(new String[0]);

            if (!checkDatabase())
                return RC_DATABASE_DOES_NOT_EXIST;
            
            // The prompt shows the database location. Only the localized positive response counts
            // as consent; any other answer returns 4 before anything is reverted.
            if( isPromptRequired() ) {
                String positiveResponse = Messages.getServerString("JFSOnlineMigrateRevertCommand.PositiveSingleCharacterResponse"); //$NON-NLS-1$
                String msg = NLS.bind( Messages.getServerString("JFSOnlineMigrateRevertCommand.AboutToRevertOnlineMigrationWarning"), getDatabaseLocation(), positiveResponse ); //$NON-NLS-1$
                boolean proceed = prompt( msg, positiveResponse );
                if( ! proceed ) {
                    return RC_USER_DECLINED;
                }
            }

            // Runs run as admin, which calls onlineMigrationRevert. There is no cancel monitor, so
            // the stop command has no effect on a revert.
            TeamServiceContext.runAsAdmin(this);
            
            // Reached only if the revert returned without throwing; any exception skips this
            // message and returns 3.
            getLog().logInfo(Messages.getServerString("JFSOnlineMigrateRevertCommand.OnlineMigrateRevertCompletedSuccessfully")); //$NON-NLS-1$

        } catch (TeamRepositoryException e) {
            getLog().logError(e.getLocalizedMessage(), e);
            return RC_ERROR_DURING_COMMAND_RUN;
        } catch ( RuntimeException e) {
            getLog().logError(e.getLocalizedMessage(), e);
            return RC_ERROR_DURING_COMMAND_RUN;
        } catch ( Exception e) {
            getLog().logError(e.getLocalizedMessage(), e);
            return RC_ERROR_DURING_COMMAND_RUN;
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
        service.onlineMigrationRevert();
        return true;
    }

}
