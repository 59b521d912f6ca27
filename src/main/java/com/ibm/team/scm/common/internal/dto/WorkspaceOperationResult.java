package com.ibm.team.scm.common.internal.dto;

/**
 * The answer to an operation on a workspace that reports nothing more than the new state of the
 * workspace.
 */
public interface WorkspaceOperationResult {

	WorkspaceRefreshResult getRefreshResult();
}
