/*
 * Finalizes an application migration against the local repository. execute starts the registry,
 * logs in, marks the repository as migrating and, if a prompt is required, asks the user to
 * confirm. On the Jazz Team Server it validates the applicationId parameter and finalizes the
 * hybrid migration with an ApplicationMigrationInfo. Any other server calls the plain finalize
 * method. The finally block always logs out, resets the migrating property and stops the registry.
 * A TeamRepositoryException and a false result both end with code 1 and an error message.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.ApplicationMigrationInfo;
import com.ibm.team.repository.migration.internal.service.IHybridApplicationMigrationService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import org.eclipse.osgi.util.NLS;

public class FinalizeApplicationMigrationCommand extends LocalRepositoryCommand
{

  /**
   * Return codes of execute; 0 means the migration was finalized.
   */
  private static final int RC_FAILED_TO_FINALIZE_APPLICATION_MIGRATION = 1;
  private static final int RC_FAILED_TO_LOGIN = 2;
  private static final int RC_USER_DECLINED_TO_FINALIZE = 4;

  private static final String APP_ID_PARAMETER = "applicationId"; //$NON-NLS-1$
  private static final String REPOSITORY_URL_PARAMETER = "repositoryURL"; //$NON-NLS-1$
  private static final String CHECK_OAUTH_DOMAIN_PARAMETER = "checkOauthDomain"; //$NON-NLS-1$

  private static final String NONE = "<none>"; //$NON-NLS-1$

  private static final String NLS_ABOUT_TO_FINALIZE_WARNING = "FinalizeApplicationMigration.AboutToFinalizeWarning";//$NON-NLS-1$
  private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "Common.PositiveSingleCharacterResponse";//$NON-NLS-1$
  private static final String NLS_FINALIZATION_NOT_DONE = "FinalizeApplicationMigration.FinalizationNotDone";//$NON-NLS-1$

  @Override
  protected int execute() throws Exception
  {
    boolean success = false;
    // The registry starts before the try, so if start throws, the finally cleanup does not run.
    TeamServiceRegistry.INSTANCE.start(new String[0]);
    logNewLine();
    try
    {
      // The finally block calls logout even when this login fails.
      boolean loginSuccessful = login();
      if (!loginSuccessful)
      {
        return RC_FAILED_TO_LOGIN;
      }

      // Set only after a successful login; the finally block resets it on every later exit path.
      setMigratingRepositoryProperty();

      // Logic : if prompt is required and if so then prompt. if prompt answer is no then avoid
      // finalization wipe . else invoke respective apis.

      if (isPromptRequired())
      {
        String databaseLocation = getDatabaseLocation();
        String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE);
        String pattern = Messages.getString(NLS_ABOUT_TO_FINALIZE_WARNING);
        String message = NLS.bind(pattern, databaseLocation, positiveResponse);
        // The localized positive response is passed both into the warning text and to prompt; a
        // false result returns code 4 before any finalization call.
        boolean proceed = prompt(message, positiveResponse);
        if (!proceed)
        {
          logNotFinalizingMessage();
          return RC_USER_DECLINED_TO_FINALIZE;
        }
      }

      logInfo(Messages.getString("FinalizeApplicationMigration.FinalizingApplicationMigration")); //$NON-NLS-1$

      IHybridApplicationMigrationService hybridApplicationMigrationService = getService(IHybridApplicationMigrationService.class);

      if (isThisJazzTeamServer())
      {
        // A missing applicationId, or the sentinel id, stops the command with code 1 before the
        // service is called.
        String applicationId = getParameter(APP_ID_PARAMETER);
        // Check if Application Id is JTS sentinel Id. If yes then fail the command execution.
        if (applicationId == null || applicationId.equals("JTS-Sentinel-Id")) //$NON-NLS-1$
        {
          logCommandCannotBeExecutedOnJTS();
          return RC_FAILED_TO_FINALIZE_APPLICATION_MIGRATION;
        }
        String repoUrl = getParameter(REPOSITORY_URL_PARAMETER);
        if (repoUrl != null && repoUrl.equals(NONE))
        {
          repoUrl = null;
        }
        // Defaults to true when checkOauthDomain is not given.
        boolean checkOauthDomain = getBooleanParameter(CHECK_OAUTH_DOMAIN_PARAMETER, true);
        success = hybridApplicationMigrationService.finalizeHybridApplicationMigrationOnJTS(new ApplicationMigrationInfo(applicationId,
            repoUrl, checkOauthDomain));
      }
      else
      {
        success = hybridApplicationMigrationService.finalizeApplicationMigration();
      }

      if (success)
      {
        logInfo(Messages.getString("FinalizeApplicationMigration.ApplicationMigrationFinalizedSuccessfully")); //$NON-NLS-1$
      }
    }
    catch (TeamRepositoryException ex)
    {
      logError(Messages.getString("FinalizeApplicationMigration.ErrorOccurredFinalizingAppMigration"), ex); //$NON-NLS-1$
      return RC_FAILED_TO_FINALIZE_APPLICATION_MIGRATION;
    }
    finally
    {
      logout();
      resetMigratingRepositoryProperty();
      TeamServiceRegistry.INSTANCE.stop();
    }
    if (success)
    {
      return 0;
    }
    else
    {
      // Reached when finalization returned false; the error is logged after cleanup has finished.
      logError(Messages.getString("FinalizeApplicationMigration.ErrorOccurredFinalizingAppMigration")); //$NON-NLS-1$
      return RC_FAILED_TO_FINALIZE_APPLICATION_MIGRATION;
    }
  }

  private void logNotFinalizingMessage()
  {
    String message = Messages.getString(NLS_FINALIZATION_NOT_DONE);
    logInfo(message);
  }

}
