package com.ibm.team.apt.web.client.internal.dto;

/**
 * UI item with a long transitionDate and an int workItemId.
 */
public class StateTransitionDTO extends UIItemDTO {

	public long transitionDate;
	public int workItemId;
}
