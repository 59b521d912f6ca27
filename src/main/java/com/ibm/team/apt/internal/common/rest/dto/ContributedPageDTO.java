package com.ibm.team.apt.internal.common.rest.dto;



/**
 * A data transfer object of the planning REST services.
 */
public interface ContributedPageDTO extends PlanPageDTO {
	String getPluginId();

	void setPluginId(String value);

	String getWidgetId();

	void setWidgetId(String value);
}
