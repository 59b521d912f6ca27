/*
 * Sync context for comparing a local baseline set with a remote one. It builds on the
 * multi-component context made from the model, repository and change input, and adds only the
 * stored pair and its getters.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ChangeInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineSetSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaselineSet;

public class BaselineSetSyncContext extends MultiComponentSyncContext implements IBaselineSetSyncContext {
    /**
     * Both sets are fixed at construction and are not checked for null here.
     */
    final IBaselineSet local;
    final IBaselineSet remote;
    
    public BaselineSetSyncContext(IComponentSyncModel model, ITeamRepository repo, IBaselineSet local, IBaselineSet remote,ChangeInput input) {
        super(model,repo,input);
        this.local = local;
        this.remote = remote;
    }
    
    @Override
    public IBaselineSet getLocal() {
        return local;
    }
    
    @Override
    public IBaselineSet getRemote() {
        return remote;
    }
    
}
