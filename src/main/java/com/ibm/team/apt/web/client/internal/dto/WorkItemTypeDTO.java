package com.ibm.team.apt.web.client.internal.dto;

/**
 * Work item type flags (topLevel, oslcPlanItem), its workflow and its supported attribute strings.
 */
public class WorkItemTypeDTO extends UIItemDTO {
	public boolean topLevel;
	public boolean oslcPlanItem;

	public String workflow;

	public String[] supportedAttributes;
}
