package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A data transfer object of the planning REST services.
 */
public interface WorkflowActionDTO extends UIItemDTO {
	String getId();

	void setId(String value);

	List getStartStates();

	String getEndState();

	void setEndState(String value);

	List getResolutions();
}
