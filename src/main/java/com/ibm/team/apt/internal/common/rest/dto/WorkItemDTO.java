package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: attribute values, progress information, workflow, parent, work item type, project area.
 */
public interface WorkItemDTO extends UIItemDTO {
	String getWorkflow();

	void setWorkflow(String value);

	String getParent();

	void setParent(String value);

	String getWorkItemType();

	void setWorkItemType(String value);

	String getProjectArea();

	void setProjectArea(String value);
}
