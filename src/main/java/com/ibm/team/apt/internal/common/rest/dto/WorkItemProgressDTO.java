package com.ibm.team.apt.internal.common.rest.dto;

/**
 * What the planning REST services send the web client: item id, descendants.
 */
public interface WorkItemProgressDTO extends ProgressInformationDTO {
	String getItemId();
}
