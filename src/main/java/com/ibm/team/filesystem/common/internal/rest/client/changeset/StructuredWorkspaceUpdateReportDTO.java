package com.ibm.team.filesystem.common.internal.rest.client.changeset;

/**
 * The structured update report of one workspace, with the repository the workspace is in (changeset).
 */
public interface StructuredWorkspaceUpdateReportDTO extends StructuredUpdateReportDTO {

	public void setRepositoryName(String value);

	public String getRepositoryUrl();

	public void setRepositoryUrl(String value);
}
