package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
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
