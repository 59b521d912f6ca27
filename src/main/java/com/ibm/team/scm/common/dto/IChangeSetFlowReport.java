package com.ibm.team.scm.common.dto;

import java.util.List;

import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Where one change set has flowed: one element of the result of
 * IFlowNodeConnection.findChangeSetsInFlows.
 */
public interface IChangeSetFlowReport {

	/**
	 * @return the workspaces and streams that hold the change set
	 */
	List<IWorkspaceHandle> getWorkspaces();
}
