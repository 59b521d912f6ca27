package com.ibm.team.apt.internal.common.rest.dto;



/**
 * What the planning REST services send the web client: plugin id, widget id.
 */
public interface ContributedPageDTO extends PlanPageDTO {
	String getPluginId();

	void setPluginId(String value);

	String getWidgetId();

	void setWidgetId(String value);
}
