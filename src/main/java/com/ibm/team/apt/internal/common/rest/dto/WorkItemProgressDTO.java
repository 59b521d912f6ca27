package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * What the planning REST services send the web client: item id, descendants.
 */
public interface WorkItemProgressDTO extends ProgressInformationDTO {
	String getItemId();

	void setItemId(String value);

	List getDescendants();
}
