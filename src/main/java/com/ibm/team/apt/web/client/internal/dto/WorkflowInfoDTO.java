package com.ibm.team.apt.web.client.internal.dto;

/**
 * Workflow with an id, arrays of states, resolutions and actions, and a start action.
 */
public class WorkflowInfoDTO extends UIItemDTO {
	public String id;
	public String[] states;
	public String[] resolutions;
	public String[] actions;
	public String startAction;
}
