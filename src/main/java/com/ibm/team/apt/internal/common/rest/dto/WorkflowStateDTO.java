package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: state group, id.
 */
public interface WorkflowStateDTO extends UIItemDTO {
	int getStateGroup();

	String getId();

	void setId(String value);
}
