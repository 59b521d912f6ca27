/*
 * Result of a workspace search as an array of workspace payloads.
 */
package com.ibm.team.scm.web.dtos;

public class WorkspaceSearchResultDTO {
	public WorkspaceDTO[] workspaces;
}
