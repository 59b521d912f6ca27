/*
 * Wraps entries that each pair a workspace with a team-area flag.
 */
package com.ibm.team.scm.web.dtos;

public class WorkspaceListDTO {
	public WorkspaceListItemDTO[] items;
}
