/*
 * Decorates another copy command: it hands back the wrapped command's context unchanged, and after
 * the wrapped command runs it asks the legacy copy service to copy backlinks for that same
 * context. A backlink creation failure is swallowed, so the copy still counts as done, while any
 * other repository error is rethrown as the unchecked CopyException.
 */
package com.ibm.rqm.copy.command.impl;

import com.ibm.rqm.common.service.internal.copy.BacklinkCreationException;
import com.ibm.rqm.copy.command.ICopyCommand;
import com.ibm.rqm.copy.exception.CopyException;
import com.ibm.rqm.process.deployment.ICopyContext;
import com.ibm.rqm.process.deployment.ICopyService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Runs the wrapped command, then copies backlinks through the legacy copy service.
 *
 */
class BacklinkCopyCommand implements ICopyCommand {

  private final ICopyCommand command;

  private final ICopyService legacyCopyService;

  public BacklinkCopyCommand(ICopyCommand command, ICopyService legacyCopyService) {
    this.command = command;
    this.legacyCopyService = legacyCopyService;
  }

  @Override
  public ICopyContext getContext() {
    return command.getContext();
  }

  @Override
  public void run() {
    // The wrapped command runs first, so if it throws, copyBacklinks is never reached and no
    // backlinks are copied.
    runBackingCommand();
    copyBacklinks();
  }

  private void runBackingCommand() {
    command.run();
  }

  private void copyBacklinks() {
    try {
      legacyCopyService.copyBacklinks(command.getContext());
    } catch (BacklinkCreationException ignored) {
      // swallow
    } catch (TeamRepositoryException t) {
      throw new CopyException(t);
    }
  }
}
