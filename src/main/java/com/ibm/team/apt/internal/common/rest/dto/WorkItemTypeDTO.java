package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * What the planning REST services send the web client: top level, workflow, oslc plan item, supported attributes.
 */
public interface WorkItemTypeDTO extends UIItemDTO {
	void setTopLevel(boolean value);

	String getWorkflow();

	void setWorkflow(String value);

	void setOslcPlanItem(boolean value);

	List getSupportedAttributes();
}
