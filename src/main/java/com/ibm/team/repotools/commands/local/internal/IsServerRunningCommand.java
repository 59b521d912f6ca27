/*
 * Reports whether the repository server is running. execute starts only the item and transaction
 * services, returns code 1 if a server is running, and otherwise logs a message and returns 0. The
 * registry is stopped in the finally block on both paths.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

public class IsServerRunningCommand extends LocalRepositoryCommand
{
  /**
   * Code 0 means the server is not running, and code 1 means it is.
   */
  private static final int RC_SERVER_IS_NOT_RUNNING = 0;
  private static final int RC_SERVER_IS_RUNNING = 1;

  protected int execute() throws Exception
  {
    try
    {
      // Starting only these two services is enough for isServerRunning.
      TeamServiceRegistry.INSTANCE.start(new String[] {
        IRepositoryItemService.class.getName(),
        ITransactionService.class.getName()
      });

      boolean running = isServerRunning();
      if (running)
      {
        return RC_SERVER_IS_RUNNING;
      }

      logServerIsNotRunningInfoMessage();
    }
    finally
    {
      TeamServiceRegistry.INSTANCE.stop();
    }

    return RC_SERVER_IS_NOT_RUNNING;
  }

  protected final void logServerIsNotRunningInfoMessage()
  {
    String message = Messages.getString("IsServerRunning.ServerIsNotRunning"); //$NON-NLS-1$
    logInfo(message);
  }
}
