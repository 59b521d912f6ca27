/*
 * Defers creation of the planning script environment to a TeamFuture, whose resolve step builds it
 * from the plan accessor. The constructor flag true is passed straight to TeamFuture.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;

import org.eclipse.core.runtime.IProgressMonitor;

public class PlanningUIScriptingSupport {
  public static TeamFuture<IScriptEnvironment> getScriptEnvironmentFuture(IProcessAreaHandle projectArea,
                                                                          final PlanningUIScriptEnvironment.IPlanAccessor planAccessor)
      throws TeamRepositoryException
  {
    TeamFuture<IScriptEnvironment> future = new TeamFuture<IScriptEnvironment>(true) {
  
      @Override
      protected IScriptEnvironment resolve(IProgressMonitor monitor) throws TeamRepositoryException {
        // A new environment is built on each resolve, using the accessor captured by this
        // anonymous class.
        return PlanningUIScriptEnvironment.createScriptEnvironment(planAccessor);
      }
    };
  
    return future;
  }

}
