/*
 * Groups a loaded plan editor with its referenced items and link types.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanLoadResultDTO {

	public PlanEditorDTO plan;
	public UIItemDTO[] referencedItems;
	public PlanLinkTypeDTO[] planLinkTypes;
	
	public PlanLoadResultDTO() {
	}

}
