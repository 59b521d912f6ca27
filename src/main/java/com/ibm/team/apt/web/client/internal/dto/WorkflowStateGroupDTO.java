package com.ibm.team.apt.web.client.internal.dto;

/**
 * State group with an id, a top-level group id and state-resolution pairs.
 */
public class WorkflowStateGroupDTO extends UIItemDTO {

	public String id;

	public String topLevelGroupId;

	public StateResolutionPairDTO[] stateResolutionPairs;

}
