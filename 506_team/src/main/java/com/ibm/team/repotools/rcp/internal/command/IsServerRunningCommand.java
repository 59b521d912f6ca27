/*
 * Reports whether the server is running. It starts the service registry with only the repository
 * item service named, then calls the inherited running check. It logs a localized message for
 * either outcome and returns that outcome as the exit code.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

public class IsServerRunningCommand extends AbstractCommand {

    private static final String NLS_SERVER_IS_RUNNING = "_NoId.IsServerRunning.ServerIsRunning"; //$NON-NLS-1$
    private static final String NLS_SERVER_IS_NOT_RUNNING = "_NoId.IsServerRunning.ServerIsNotRunning"; //$NON-NLS-1$

    /**
     * The exit codes run opposite to the usual success convention: 0 means the server is not
     * running and 1 means it is, so callers must test the value itself.
     */
    private static final int RC_SERVER_IS_NOT_RUNNING = 0;
    private static final int RC_SERVER_IS_RUNNING = 1;

    @Override
    protected int execute() throws Exception {
        TeamServiceRegistry.INSTANCE.start(new String[] { IRepositoryItemService.class.getName() });
        boolean running = isServerRunning();
        int result;
        String nlsKey;
        if (running) {
            result = RC_SERVER_IS_RUNNING;
            nlsKey = NLS_SERVER_IS_RUNNING;
        } else {
            result = RC_SERVER_IS_NOT_RUNNING;
            nlsKey = NLS_SERVER_IS_NOT_RUNNING;
        }
        String msg = Messages.getString(nlsKey);
        logInfo(msg);
        return result;
    }

}
