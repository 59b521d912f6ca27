package com.ibm.team.apt.web.client.internal.dto;

/**
 * UI item for a work item with project area, state, attribute values, progress, workflow, parent
 * and type.
 */
public class WorkItemDTO extends UIItemDTO {
	public String projectArea;
	public String stateId;
	public String[] attributeValues;
	public ProgressInformationDTO progressInformation;
	public String workflow;
	public String parent;
	public String workItemType;
}
