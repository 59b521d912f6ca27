package com.ibm.team.apt.web.client.internal.dto;

/**
 * UI item extended with a resolution id string.
 */
public class WorkflowResolutionDTO extends UIItemDTO {
	public String id;
}
