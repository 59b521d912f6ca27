package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: id, top level group id, state resolution pairs.
 */
public interface WorkflowStateGroupDTO extends UIItemDTO {
	String getId();

	void setId(String value);
}
