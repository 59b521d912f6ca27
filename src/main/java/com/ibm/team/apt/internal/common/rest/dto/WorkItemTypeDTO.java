package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A data transfer object of the planning REST services.
 */
public interface WorkItemTypeDTO extends UIItemDTO {
	boolean isTopLevel();

	void setTopLevel(boolean value);

	String getWorkflow();

	void setWorkflow(String value);

	boolean isOslcPlanItem();

	void setOslcPlanItem(boolean value);

	List getSupportedAttributes();
}
