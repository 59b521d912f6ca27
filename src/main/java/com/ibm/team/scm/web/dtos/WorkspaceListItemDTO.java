/*
 * One workspace entry, flagged by whether it is in a team area.
 */
package com.ibm.team.scm.web.dtos;

public class WorkspaceListItemDTO {
	public boolean inTeamArea;
	public Workspace workspace;
}
