/*
 * Data holder for a plan editor: its dynamic and contributed tabs, owner and iteration.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanEditorDTO extends UIItemDTO {

	public PlanEditorTabDTO[] dynamicTabs;
	public PlanEditorTabContributionDTO[] contributedTabs;
	public String owner;
	public String iteration;
	
	public PlanEditorDTO() {
	}

}
