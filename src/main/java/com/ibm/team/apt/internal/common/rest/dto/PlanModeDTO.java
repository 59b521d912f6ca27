package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: id, name, store, shared plan mode id, view mode, group provider, sort mode, filters, bar mode, colors, columns.
 */
public interface PlanModeDTO extends EObject {
	String getId();

	void setId(String value);

	String getName();

	void setName(String value);

	String getStore();

	void setStore(String value);

	String getSharedPlanModeId();

	void setSharedPlanModeId(String value);

	ConfigurationDTO getViewMode();

	void setViewMode(ConfigurationDTO value);

	ConfigurationDTO getGroupProvider();

	void setGroupProvider(ConfigurationDTO value);

	ConfigurationDTO getSortMode();

	void setSortMode(ConfigurationDTO value);

	List getFilters();

	ConfigurationDTO getBarMode();

	void setBarMode(ConfigurationDTO value);

	List getColors();

	List getColumns();
}
