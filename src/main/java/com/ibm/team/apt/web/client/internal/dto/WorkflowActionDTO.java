package com.ibm.team.apt.web.client.internal.dto;

/**
 * Workflow action with an id, start states, one end state and resolutions.
 */
public class WorkflowActionDTO extends UIItemDTO {
	public String id;
	public String[] startStates;
	public String endState;
	public String[] resolutions;
}
