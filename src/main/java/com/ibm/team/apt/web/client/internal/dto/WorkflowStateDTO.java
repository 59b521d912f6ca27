package com.ibm.team.apt.web.client.internal.dto;

/**
 * Workflow state with an id and an int state group.
 */
public class WorkflowStateDTO extends UIItemDTO {
	public String id;
	public int stateGroup;
}
