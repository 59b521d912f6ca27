/*
 * Runs a repository verification at a chosen level and maps the outcome to an exit code. execute
 * starts the service registry and returns 501 if the server is running or the database is missing.
 * It reads and checks the level before logging in, then returns 500 only when the verification
 * status has severity OK. Logout happens in a finally block, only after a successful login.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.verifiers.IRepositoryVerificationService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import org.eclipse.core.runtime.IStatus;

/**
 * Command implementation for verify command. This command runs a verification on
 * the repository.
 */
@SuppressWarnings("nls")
public class VerifyCommand extends AbstractCommand {

    private static final String NLS_INVALID_LEVEL_PARAMETER = "_NoId.VerifyCommand.InvalidLevelParameter";

    private static final String LEVEL_ARGUMENT = "level";

    /** Process completed successfully and no problems were found. */
    private static final int RC_VERIFIED = 500;
    /** Process completed but problems were found. */
    private static final int RC_NOT_VERIFIED = 501;

    @Override
    protected int execute() throws Exception {
        TeamServiceRegistry.INSTANCE.start();

        boolean isServerRunning = isServerRunning();
        if (isServerRunning) {
            return RC_NOT_VERIFIED;
        }

        boolean databaseExists = databaseExists();
        if (!databaseExists) {
            logDatabaseDoesNotExistMessage();
            return RC_NOT_VERIFIED;
        }

        // Because the level is read before login, an invalid level fails without opening a
        // session.
        int level = getLevel();

        boolean loginSuccessful = false;
        try {
            loginSuccessful = login();

            IRepositoryVerificationService verificationService = getService(IRepositoryVerificationService.class);
            IStatus multiStatus = verificationService.verify(level);
            int severity = multiStatus.getSeverity();
            // Any severity other than OK, such as WARNING or ERROR, counts as not verified and
            // gives 501.
            int result = severity == IStatus.OK ? RC_VERIFIED : RC_NOT_VERIFIED;
            return result;
        } finally {
            if (loginSuccessful) {
                logout();
            }
        }
    }

    /**
     * Retrieve the level argument.
     *
     * @return given level, or default level if not specified
     */
    private int getLevel() {
        // A missing level parameter defaults to 1. Otherwise the value must be an integer from 1
        // to 10 inclusive, so "5" is accepted while "0" or "11" throws IllegalArgumentException.
        String value = getParameter(LEVEL_ARGUMENT);
        if (value == null) {
            return 1;
        }
        try {
            int level = Integer.parseInt(value);
            if (level < 1 || level > 10) {
                String pattern = Messages.getString(NLS_INVALID_LEVEL_PARAMETER);
                String message = NLS.bind(pattern, new Object[] { value, 1,
                        10 });
                throw new IllegalArgumentException(message);
            }
            return level;
        } catch (NumberFormatException e) {
            String pattern = Messages.getString(NLS_INVALID_LEVEL_PARAMETER);
            String message = NLS.bind(pattern, new Object[] { value, 1,
                    10 });
            throw new IllegalArgumentException(message);
        }
    }

}
