/*
 * Asks a running online migration to stop by creating the signal file that OnlineMigrateCommand
 * removes before migrating and checks afterwards to report a stop.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.io.File;

public class OnlineMigrateStopCommand extends LocalRepositoryCommand {
    
    /**
     * A relative name, resolved against the working directory, so this command and
     * OnlineMigrateCommand must share that directory.
     */
    protected static final String SIGNAL_FILE = ".onlineMigrateStop"; //$NON-NLS-1$

    private JazzLog log = JazzLog.getLog(OnlineMigrateCommand.class);
    
    private static final String NLS_signalingOnlineMigrationToStop = "OnlineMigrateStopCommand.signalingOnlineMigrationToStop"; //$NON-NLS-1$

    @Override
    protected int execute() throws Exception {
        log.infoMsg(NLS_signalingOnlineMigrationToStop);
        File signalFile = new File(SIGNAL_FILE);
        
        // Returns 0 only if the file was newly created, and 1 if it already existed.
        if (signalFile.createNewFile()) {
            return 0;
        }
            
        return 1;
    }

}
