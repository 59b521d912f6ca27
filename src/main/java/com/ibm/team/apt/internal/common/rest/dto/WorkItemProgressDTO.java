package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * A data transfer object of the planning REST services.
 */
public interface WorkItemProgressDTO extends ProgressInformationDTO {
	String getItemId();

	void setItemId(String value);

	List getDescendants();
}
