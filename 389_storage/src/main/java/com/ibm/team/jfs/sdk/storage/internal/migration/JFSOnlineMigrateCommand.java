/*
 * Starts a non-blocking migration of the storage service. execute clears any leftover stop-signal
 * file, sets the two repository properties and parses the numStatesPerRun and priority parameters
 * into fields. It then starts the service registry, checks the database, may ask the user to
 * confirm, and runs this object as admin. That call leads to run, which hands the fields and a
 * fresh stop-file CancelMonitor to onlineMigration. Return codes are 0 for success, 2 when no
 * database is found, 3 for any error and 4 when the user declines.
 */
package com.ibm.team.jfs.sdk.storage.internal.migration;

import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.File;

import org.eclipse.osgi.util.NLS;

/**
 * Command to initiate a non-blocking migration process, using the file storage service (Blob storage)
 * 
 */
public class JFSOnlineMigrateCommand extends AbstractJFSOnlineMigrateCommand implements ITransactionRunnable<Boolean> {

    /**
     * Returned when the confirmation prompt is answered with anything but the positive response.
     */
    private static final int RC_USER_DECLINED = 4;

    /**
     * Returned for every caught exception, and also when a leftover stop-signal file can't be
     * deleted.
     */
    private static final int RC_REPOSITORY_ERROR_DURING_MIGRATION = 3;

    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;

    private static final String PARAM_priority = "priority"; //$NON-NLS-1$

    private static final String PARAM_numStatesPerRun = "numStatesPerRun"; //$NON-NLS-1$

    private int priority;

    private int numStatesPerRun;

    @Override
    protected int execute() throws Exception {

        // A relative path, so it resolves against the working directory. The stop command must run
        // in the same directory for its signal file to be seen here and by CancelMonitor.
        File stopSignalFile = new File(JFSOnlineMigrateStopCommand.SIGNAL_FILE);
        // A leftover file would make the CancelMonitor report canceled on its first check. If it
        // can't be removed, the command stops here and never starts the registry.
        if (stopSignalFile.exists()) {
            if( !stopSignalFile.delete() ) {
                getLog().logError(Messages.getServerString("JFSOnlineMigrateCommand.CouldNotDeleteStopSignalFile"), null); //$NON-NLS-1$
                return RC_REPOSITORY_ERROR_DURING_MIGRATION;
            }
        }

        // these have to be set before the context is started
        setRepositoryProperty(SP_dontStartServerOnVersionMismatchErrors, false);
        setRepositoryProperty(SP_db_allowConcurrentAccess, true); // we have to access the database while the server is using it; this property allows this

        try {

            // A missing or non-numeric parameter makes parseInt throw NumberFormatException. That
            // is a RuntimeException, so it is caught below and the command returns 3.
            numStatesPerRun = Integer.parseInt(getParameter(PARAM_numStatesPerRun));
            priority = Integer.parseInt(getParameter(PARAM_priority));

            // Started inside the try so that every later exit, including the early returns, passes
            // through the finally that stops it.
            TeamServiceRegistry.INSTANCE.start(new String[0]);

            // A false result returns 2. A lock-id failure throws instead, and that ends in code 3.
            if (!checkDatabase())
                return RC_DATABASE_DOES_NOT_EXIST;
            
            if( isPromptRequired() ) {
                String positiveResponse = Messages.getServerString("JFSOnlineMigrateCommand.PositiveSingleCharacterResponse"); //$NON-NLS-1$
                String msg = NLS.bind( Messages.getServerString("JFSOnlineMigrateCommand.AboutToPerformOnlineMigrationWarning"), getDatabaseLocation(), positiveResponse ); //$NON-NLS-1$
                boolean proceed = prompt( msg, positiveResponse );
                if( ! proceed ) {
                    return RC_USER_DECLINED;
                }
            }

            // Runs this object's run method as admin. The parsed fields must already be set by
            // this point.
            TeamServiceContext.runAsAdmin(this);
            
            // Runs only when the migration returned normally. Whether the stop file now exists is
            // what tells a cancelled run from a completed one.
            logCompletionInfoMsg(stopSignalFile);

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
            // Stops the registry on every path, including a decline at the prompt and a missing
            // database.
            TeamServiceRegistry.INSTANCE.stop();
        }

        return 0;
    }

    /**
     * If the stop file is present, the run ended on a stop signal: the file is deleted so the next
     * run starts clean, and the stop is logged. Otherwise completion is logged. A failed delete is
     * logged as an error but doesn't change the return code.
     */
    private void logCompletionInfoMsg(File stopSignalFile) {
        if (stopSignalFile.exists()) {
            if( !stopSignalFile.delete() ) {
                getLog().logError(Messages.getServerString("JFSOnlineMigrateCommand.CouldNotDeleteStopSignalFile"), null); //$NON-NLS-1$
            }
            else {
                getLog().logInfo(Messages.getServerString("JFSOnlineMigrateCommand.StoppedSuccessfully")); //$NON-NLS-1$
            }
        }
        else {
            getLog().logInfo(Messages.getServerString("JFSOnlineMigrateCommand.OnlineMigrationCompletedSuccessfully")); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.ITransactionRunnable#run()
     */
    @Override
    public Boolean run() throws TeamRepositoryException {
        IStorageServiceInternal service = ((IStorageServiceInternal) getService(IStorageServiceInternal.class));
        // Each call gets a new CancelMonitor. It checks the file system until the stop file
        // appears, then keeps reporting canceled.
        service.onlineMigration(numStatesPerRun, priority, new JFSOnlineMigrateStopCommand.CancelMonitor());
        return true;
    }

}
