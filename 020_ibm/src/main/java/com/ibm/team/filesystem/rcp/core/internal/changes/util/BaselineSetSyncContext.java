/*
 * Extends a multi-component sync context with a pair of baseline sets being compared, local and
 * remote, fixed at construction. Repository, model and input handling are left to
 * MultiComponentSyncContext.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ChangeInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineSetSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaselineSet;

public class BaselineSetSyncContext extends MultiComponentSyncContext implements IBaselineSetSyncContext {
	/**
	 * Both sets are final and may be whatever the caller passes, including null; no checks are
	 * made.
	 */
	final IBaselineSet local;
	final IBaselineSet remote;
	
	public BaselineSetSyncContext(IComponentSyncModel model, ITeamRepository repo, IBaselineSet local, IBaselineSet remote, ChangeInput input) {
		super(model, repo, input);
		this.local = local;
		this.remote = remote;
	}

	public IBaselineSet getLocal() {
		return this.local;
	}

	public IBaselineSet getRemote() {
		return this.remote;
	}

}
