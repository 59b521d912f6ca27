/*
 * Startup check that reads the open-file and process limits through UnixCommand and logs a warning
 * for each one below its minimum. Lookup failures are also logged as warnings rather than passed
 * on.
 */
package com.ibm.team.repository.service.internal.startup.linux;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.startup.IStartupChecker;
import com.ibm.team.repository.service.internal.startup.linux.nls.Messages;
import com.ibm.team.repository.service.internal.startup.linux.util.CommandExecutionFailedException;
import com.ibm.team.repository.service.internal.startup.linux.util.UnixCommand;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checker for the ulimit values
 *
 */
public class UlimitChecker implements IStartupChecker {
    
    private static final Log LOGGER = LogFactory.getLog(UlimitChecker.class);
    
    private static final String LIMIT_TOO_LOW_MSG = "UlimitChecker.limitTooLow"; //$NON-NLS-1$
    private static final String MAX_PROCESSES_TOO_LOW_MSG = "UlimitChecker.nprocTooLow"; //$NON-NLS-1$
    
    /**
     * Minimums are 65536 open file handles and 10000 processes; a reported unlimited value arrives
     * as Long.MAX_VALUE and so always passes.
     */
    private static long OPEN_FILE_LIMIT_MIN = 65536;
    private static long MAX_NUMBER_PROCESSES_MIN = 10000;

    @Override
    public void run() throws TeamRepositoryException {
        // Each limit has its own try block, so a failed open-file lookup is logged and the process
        // check still runs. For example, a limit of 1024 is below 65536 and logs the too-low
        // message with 1024.
        try {
            long openFileLimit = UnixCommand.openFileHandleLimit();
            if (openFileLimit < OPEN_FILE_LIMIT_MIN) {
                LOGGER.warn(NLS.bind(Messages.getServerString(LIMIT_TOO_LOW_MSG), openFileLimit));
            }
        } catch (CommandExecutionFailedException ex) {
            LOGGER.warn(Messages.getServerString("UlimitChecker.openFileLimitCheck.failed"), ex); //$NON-NLS-1$
        }
        
        try {
            long maxNumProcesses = UnixCommand.maxProcesses();
            if (maxNumProcesses < MAX_NUMBER_PROCESSES_MIN) {
                LOGGER.warn(NLS.bind(Messages.getServerString(MAX_PROCESSES_TOO_LOW_MSG), maxNumProcesses));
            }
        } catch (CommandExecutionFailedException ex) {
            LOGGER.warn(Messages.getServerString("UlimitChecker.nprocCheck.failed"), ex); //$NON-NLS-1$
        }
        
    }

}
