/*
 * Asks a running online migration to stop by creating a signal file in the working directory. The
 * CancelMonitor defined here is passed to the migration. It reports canceled once that file
 * exists, and the migration command deletes the file before and after its run.
 */
package com.ibm.team.jfs.sdk.storage.internal.migration;

import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;

import java.io.File;

/**
 * This command can be called to stop the progress of online migration command.
 * 
 */
public class JFSOnlineMigrateStopCommand extends AbstractJFSOnlineMigrateCommand {

    /**
     * Relative name, resolved against each process's working directory, so the stop and migrate
     * commands must share it.
     */
    protected static final String SIGNAL_FILE = ".jfsOnlineMigrateStop"; //$NON-NLS-1$

    public static class CancelMonitor implements IStorageServiceInternal.ICancelMonitor {

        private boolean isCanceled = false;

        /**
         * Once canceled is seen it is latched: later calls skip the file check. Deleting the file
         * afterwards doesn't un-cancel this monitor.
         */
        @Override
        public boolean isCanceled() {
            if( !isCanceled ) {
                File stopSignalFile = new File(SIGNAL_FILE);
                if (stopSignalFile.exists()) {
                    isCanceled = true;
                }
            }
            return isCanceled;
        }
    }

    @Override
    protected int execute() throws Exception {

        getLog().logInfo(Messages.getServerString("JFSOnlineMigrateStopCommand.SignalingOnlineMigrationToStop")); //$NON-NLS-1$
        File signalFile = new File(SIGNAL_FILE);
        // createNewFile returns false when the file already exists, which gives code 1. An
        // IOException propagates out of execute.
        boolean created = signalFile.createNewFile();

        if (created)
            return 0;

        return 1;
    }

}
