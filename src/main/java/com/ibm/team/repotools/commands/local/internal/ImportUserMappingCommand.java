/*
 * Imports user mapping data into the local repository. The mapping file is validated before the
 * registry starts. The command stops if the server is running or if the repository is the Jazz
 * Team Server. Otherwise it removes the old mapping and the contributor sync timestamps, then
 * stores the new contributor record mapping. The finally block always logs out and stops the
 * registry.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

public class ImportUserMappingCommand extends AbstractImportUserMappingCommand
{
  /**
   * Return codes of execute; 0 means the mapping was imported.
   */
  private static final int RC_FAILED_TO_IMPORT_USER_MAPPING_DATA = 1;
  private static final int RC_SERVER_IS_RUNNING = 2;

  protected int execute() throws Exception
  {
    logNewLine();

    boolean validMappingFile = validateUserMappingFile();
    if (!validMappingFile)
    {
      return RC_FAILED_TO_IMPORT_USER_MAPPING_DATA;
    }

    try
    {
      TeamServiceRegistry.INSTANCE.start(new String[0]);

      boolean isServerRunning = isServerRunningForLocalRepotoolsCommand();
      if (isServerRunning)
      {
        return RC_SERVER_IS_RUNNING;
      }

      login();

      if (isThisJazzTeamServer())
      {
        logCommandCannotBeExecutedOnJTS();
        return RC_FAILED_TO_IMPORT_USER_MAPPING_DATA;
      }
      
      // The old mapping and the sync timestamps are both removed before the new mapping is stored.
      removeOldUserMapping();
      /*
       *  Remove the sync time stamps from the contributor information before storing the user mapping.
       */
      removeContributorSyncTimestamp();
      boolean success = storeContributorRecordMapping();
      
      if (!success)
      {
        String message = Messages.getString("ImportApplicationDataCommand.ErrorImportingApplicationData"); //$NON-NLS-1$
        logError(message);

        return RC_FAILED_TO_IMPORT_USER_MAPPING_DATA;
      }

      logImportedUserMappingDataSuccessfully();
    }
    finally
    {
      logout();
      TeamServiceRegistry.INSTANCE.stop();
    }

    return 0;
  }
  
  private void logImportedUserMappingDataSuccessfully()
  {
    logNewLine();
    // Resets the inherited startTime field to the current time.
    startTime = System.currentTimeMillis();
    String message = Messages.getString("ImportApplicationDataCommand.ApplicationDataImported");//$NON-NLS-1$ 
    logInfo(message);
  }

}
