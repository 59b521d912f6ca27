package com.ibm.team.scm.common;

import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

/**
 * The result of IWorkspaceConnection.updateSubcomponentData in the scm client.
 */
public interface IComponentHierarchyUpdateResult {

	/**
	 * @return the change set that the update was recorded in, or null when none was affected
	 */
	IChangeSetHandle getAffectedChangeSet();

	/**
	 * @return the report of the changes to the workspace
	 */
	IUpdateReport getReport();

	/**
	 * @return the state of the workspace after the update
	 */
	WorkspaceRefreshResult getRefreshResult();
}
