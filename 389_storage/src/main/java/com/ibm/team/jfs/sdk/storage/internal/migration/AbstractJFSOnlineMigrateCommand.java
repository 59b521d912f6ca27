/*
 * Shared base for the online migration commands. It holds two repository property keys that the
 * subclasses set before they start the service registry. It also holds a database check that the
 * subclasses call once the registry is running. The check answers false for conditions where the
 * caller picks its own return code, and throws for a lock-id failure.
 */
package com.ibm.team.jfs.sdk.storage.internal.migration;

import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import org.eclipse.osgi.util.NLS;

/**
 * The abstract super class of all online migration commands
 */
public abstract class AbstractJFSOnlineMigrateCommand extends LocalRepositoryCommand {

    protected static final String SP_dontStartServerOnVersionMismatchErrors = "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors"; //$NON-NLS-1$

    protected static final String SP_db_allowConcurrentAccess = "com.ibm.team.repository.service.internal.db.allowConcurrentAccess"; //$NON-NLS-1$

    /**
     * Returns false without throwing when the database driver can't be loaded or the package map
     * is missing. Each caller maps that false to its "database does not exist" code. Throws only
     * for the lock-id check.
     */
    protected boolean checkDatabase() throws TeamRepositoryException {

        if (!canLoadDatabaseDriver())
            return false;

        // Looked up only after the driver check passes, so a missing driver never reaches the
        // service lookup.
        IDatabaseStateService dbStateService = (IDatabaseStateService) getService(IDatabaseStateService.class);

        //Check if schema exists
        if (!dbStateService.packageMapExists()) {
            getLog().logInfo(Messages.getServerString("AbstractJFSOnlineMigrateCommand.DatabaseDoesNotExist")); //$NON-NLS-1$
            return false;
        }

        // Check for server schema lock
        try {
            checkIfRepoLockIdValid();
        } catch (TeamRepositoryException e) {
            // Keeps the lock-id failure as the cause. The message is bound with the context path,
            // so the log shows which repository's schema lock needs resetting.
            String msg = NLS.bind(Messages.getServerString("AbstractJFSOnlineMigrateCommand.ServerSchemaLockMustBeReset"), getContextPath()); //$NON-NLS-1$
            throw new TeamRepositoryException(msg, e);
        }

        return true;
    }

}
