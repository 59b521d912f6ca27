/*
 * Carries a category's id, parent, archived and unassigned flags, and default team area.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class CategoryItemDTO extends UIItemDTO {
	
	public String categoryId;

	public String parent;

	public boolean archived;

	public boolean unassigned;

	public String defaultTeamArea;

}
