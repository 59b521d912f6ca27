package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.verifiers.IRepositoryVerificationService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import org.eclipse.core.runtime.IStatus;

/**
 * A {@link LocalRepositoryCommand Repotools command} that verifies a repository data store at a given level.
 */
public class VerifyCommand extends LocalRepositoryCommand {

  /** Key of the NLS string with the message that the parameter for the level of the verification is invalid */
  private static final String NLS_INVALID_LEVEL_PARAMETER = "VerifyCommand.InvalidLevelParameter"; //$NON-NLS-1$

  /** Key of the NLS string with the message that the verification of the repository failed */
  private static final String NLS_VERIFY_FAILED = "VerifyCommand.VerifyFailed"; //$NON-NLS-1$

  /** Key of the NLS string with the message that the verification of the repository was successful */
  private static final String NLS_VERIFY_SUCCESSFUL = "VerifyCommand.VerifySuccessfull"; //$NON-NLS-1$

  /** Name of the command line argument to define the level of the verification */
  private static final String LEVEL_ARGUMENT = "level"; //$NON-NLS-1$

  /** Return code on failure of the command because the repository server is currently running */
  private static final int RC_SERVER_IS_RUNNING = 1;

  /** Return code on failure of the command because the repository database could not be found */
  private static final int RC_DATABASE_DOES_NOT_EXIST = 2;

  /** Return code on failure of the command because the verification of the repository was not successful */
  private static final int RC_FAILED_TO_VERIFY = 3;

  @Override
  protected int execute() throws Exception {
    // Stays -1 if anything throws before a result is assigned, including an invalid level from
    // getLevel(); logVerificationResult treats -1 as "write nothing".
    int logResult = -1;
    int result = 0;

    try {
      // The registry is started before any check and is always stopped in the outer finally, even
      // when the server is running or the database is missing.
      TeamServiceRegistry.INSTANCE.start(new String[0]);

      boolean serverIsRunning = isServerRunningForLocalRepotoolsCommand();
      if (serverIsRunning) {
        logResult = RC_SERVER_IS_RUNNING;
        result = RC_SERVER_IS_RUNNING;
      } else {
        boolean repositoryExists = databaseExists();
        if (repositoryExists) {
          int level = getLevel();

          boolean success = false;
          try {
            // success records only a completed login, so logout() runs only after login succeeded,
            // even if getService or verify throws.
            success = login();
            IRepositoryVerificationService verificationService = getService(IRepositoryVerificationService.class);
            IStatus status = verificationService.verify(level);
            int severity = status.getSeverity();
            // Only OK counts as passing; any other severity, including warnings, returns
            // RC_FAILED_TO_VERIFY.
            if (severity == IStatus.OK) {
              logResult = 0;
              result = 0;
            } else {
              logResult = RC_FAILED_TO_VERIFY;
              result = RC_FAILED_TO_VERIFY;
            }
          } finally {
            if (success) {
              logout();
            }
          }

        } else {
          logDatabaseDoesNotExistMessage();

          logResult = RC_DATABASE_DOES_NOT_EXIST;
          result = RC_DATABASE_DOES_NOT_EXIST;
        }
      }

    } finally {
      // The registry is stopped before the result is logged, and this runs on both normal and
      // exceptional exits.
      TeamServiceRegistry.INSTANCE.stop();
      logVerificationResult(logResult);
    }

    return result;
  }

  /**
   * Returns the verification level to use based on the command line arguments.
   * 
   * @return verification level to use
   * @throws IllegalArgumentException if the verification level is invalid
   */
  private int getLevel() {
    String levelString = getParameter(LEVEL_ARGUMENT);
    if (levelString == null) {
      // A missing level parameter defaults to level 1.
      return 1;
    } else {
      try {
        int level = Integer.parseInt(levelString);
        // Accepted range is 1 to 10 inclusive, so "0" and "11" are rejected; non-numeric input
        // gets the same message with the same bounds.
        if (level < 1 || level > 10) {
          String message = Messages.getString(NLS_INVALID_LEVEL_PARAMETER);
          String bound = NLS.bind(message, levelString, 1, 10);
          throw new IllegalArgumentException(bound);
        }

        return level;
      } catch (NumberFormatException e) {
        String message = Messages.getString(NLS_INVALID_LEVEL_PARAMETER);
        String bound = NLS.bind(message, levelString, 1, 10);
        throw new IllegalArgumentException(bound);
      }
    }
  }

  /**
   * Logs a message about the result of the verification.
   * 
   * @param result result of the verification
   */
  private void logVerificationResult(int result) {
    if (result == -1) {
      /* An exception occured, so no log message should be written */
      return;
    }

    if (result == 0) {
      String message = Messages.getString(NLS_VERIFY_SUCCESSFUL);
      logInfo(message);
    } else {
      String message = Messages.getString(NLS_VERIFY_FAILED);
      logError(message);

      // Only a failed verification points to the log file; a running server or a missing database
      // logs just the failure message.
      if (result == RC_FAILED_TO_VERIFY) {
        logSeeLogFile();
      }
    }
  }

}
