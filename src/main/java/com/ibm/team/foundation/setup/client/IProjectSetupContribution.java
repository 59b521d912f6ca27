package com.ibm.team.foundation.setup.client;

import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Called by ProjectSetupExecutor for each contribution. Every contributeToProcessSpec call
 * finishes before any contributeArtifacts call, so the process spec is complete first.
 */
public interface IProjectSetupContribution {

  /*
   * Give this contribution a chance to extend the process definition. This occurs prior to any artifacts having been
   * created.
   */
  void contributeToProcessSpec(ISetupContext projectSetupContext, ProcessDescription processSpec, IProgressMonitor monitor)
      throws TeamRepositoryException;

  /*
   * Allow contributions to contribute artifacts (project, team area, etc.) to the project.
   */
  void contributeArtifacts(ISetupContext projectSetupContext, ProcessDescription processSpec, IProgressMonitor monitor)
      throws TeamRepositoryException;

}
