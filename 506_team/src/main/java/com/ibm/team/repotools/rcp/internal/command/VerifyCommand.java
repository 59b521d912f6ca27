/*
 * Runs a repository verification at a chosen level while the server is stopped. It returns 1 if
 * the server is running and 2 if the database does not exist. It reads and checks the level
 * parameter before logging in, then asks the verification service to verify at that level. An OK
 * status maps to 0 and any other severity to 3, and the finally block logs out after a successful
 * login.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.verifiers.IRepositoryVerificationService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import org.eclipse.core.runtime.IStatus;

public class VerifyCommand extends AbstractCommand {
    
    private static final String NLS_INVALID_LEVEL_PARAMETER = "_NoId.VerifyCommand.InvalidLevelParameter"; //$NON-NLS-1$
    private static final String LEVEL_ARGUMENT = "level"; //$NON-NLS-1$
    
    private static final int RC_SERVER_IS_RUNNING = 1;
    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;
    private static final int RC_FAILED_TO_VERIFY = 3;

    @Override
    protected int execute() throws Exception {
        TeamServiceRegistry.INSTANCE.start(new String[0]);
        
        boolean serverRunning = isServerRunning();
        if (serverRunning) {
            return RC_SERVER_IS_RUNNING;
        }
        
        boolean databaseExists = databaseExists();
        if (databaseExists == false) {
            logDatabaseDoesNotExistMessage();
            return RC_DATABASE_DOES_NOT_EXIST;
        }
        
        // The level is parsed before login, so a bad parameter throws IllegalArgumentException
        // before any session is opened.
        int level = getLevel();
        boolean loggedIn = false;
        try {
            // Login
            loggedIn = login();

            // Start verification
            IRepositoryVerificationService verification = getService(IRepositoryVerificationService.class);
            IStatus status = verification.verify(level);
            int severity = status.getSeverity();
            // Only OK counts as success, so an INFO or WARNING status also returns 3.
            if (severity == IStatus.OK) {
                return 0;
            }
            else {
                return RC_FAILED_TO_VERIFY;
            }
        } finally {
            if (loggedIn) {
                logout();
            }
        }
    }

    /**
     * An absent parameter yields 1. Otherwise the value must parse as an integer from 1 to 10
     * inclusive: "5" gives 5, while "0", "11" or "abc" throw IllegalArgumentException with a
     * localized message naming the value and the bounds 1 and 10.
     */
    private int getLevel() {
        String levelValue = getParameter(LEVEL_ARGUMENT); 
        if (levelValue == null) {
            return 1; // default
        }
        
        try {
            int result = Integer.parseInt(levelValue);
            
            if (result < 1 || result > 10) {
                String msgTemplate = Messages.getString(NLS_INVALID_LEVEL_PARAMETER);
                String msg = NLS.bind(msgTemplate, levelValue, new Object[] {1, 10});
                throw new IllegalArgumentException(msg);
            }
            
            return result;
        } catch (NumberFormatException e) {
            String msgTemplate = Messages.getString(NLS_INVALID_LEVEL_PARAMETER);
            String msg = NLS.bind(msgTemplate, levelValue, new Object[] {1, 10});
            throw new IllegalArgumentException(msg);
        }
    }

}
