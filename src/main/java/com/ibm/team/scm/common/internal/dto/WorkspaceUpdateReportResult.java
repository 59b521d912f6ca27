package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.scm.common.dto.IUpdateReport;

/**
 * The answer to an operation that updates a workspace: the report of what it changed, and the new
 * state of the workspace.
 */
public interface WorkspaceUpdateReportResult {

	IUpdateReport getReport();

	WorkspaceRefreshResult getRefreshResult();
}
