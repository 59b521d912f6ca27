package com.ibm.team.scm.common.dto;

import java.util.List;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Where one change set was found: one element of the result of IWorkspaceManager.locateChangeSets.
 */
public interface ILocateChangeSetsSearchResult {

	/**
	 * @return the change set searched for
	 */
	IChangeSetHandle getChangeSet();

	/**
	 * @return the workspaces and streams searched that hold the change set
	 */
	List<IWorkspaceHandle> getWorkspaces();

	/**
	 * @return the snapshots searched that hold the change set
	 */
	List<IBaselineSetHandle> getSnapshots();

	/**
	 * @return the baselines searched that hold the change set
	 */
	List<IBaselineHandle> getBaselines();
}
