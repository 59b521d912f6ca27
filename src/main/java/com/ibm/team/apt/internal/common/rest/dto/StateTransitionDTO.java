package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A data transfer object of the planning REST services.
 */
public interface StateTransitionDTO extends UIItemDTO {
	long getTransitionDate();

	void setTransitionDate(long value);

	int getWorkItemId();

	void setWorkItemId(int value);
}
