/*
 * Sync context for comparing two baseline sets. It keeps the local and remote sets alongside the
 * model, repository and input handled by the multi-component base class.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ChangeInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineSetSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaselineSet;

public class BaselineSetSyncContext extends MultiComponentSyncContext implements IBaselineSetSyncContext {

   IBaselineSet local;
   IBaselineSet remote;
   
   public BaselineSetSyncContext(IComponentSyncModel model, ITeamRepository repo, IBaselineSet local, IBaselineSet remote, ChangeInput input) {
      super(model, repo, input);
      this.local = local;
      this.remote = remote;
   }
   
   public IBaselineSet getLocal() {
      return local;
   }
   
   public IBaselineSet getRemote() {
      return remote;
   }

}
