/*
 * Data-transfer interface bundling the data for one dashboard: a contributor item id, the
 * dashboard descriptor and its URL, defaults, permissions, scope and scope item, viewlet
 * definitions, item names, and default and scope-archived flags. It nests DashboardDescriptorDTO,
 * DashboardDefaultsDTO and PermissionsDTO from this package.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface DashboardBundleDTO {
	String getContributorItemId();
	void setContributorItemId(String value);
	void unsetContributorItemId();
	boolean isSetContributorItemId();

	DashboardDescriptorDTO getDashboard();
	void setDashboard(DashboardDescriptorDTO value);
	void unsetDashboard();
	boolean isSetDashboard();

	String getDashboardUrl();
	void setDashboardUrl(String value);
	void unsetDashboardUrl();
	boolean isSetDashboardUrl();

	DashboardDefaultsDTO getDefaults();
	void setDefaults(DashboardDefaultsDTO value);
	void unsetDefaults();
	boolean isSetDefaults();

	PermissionsDTO getPermissions();
	void setPermissions(PermissionsDTO value);
	void unsetPermissions();
	boolean isSetPermissions();

	/**
	 * Scope is carried here as a plain string rather than a Scope literal, and the scope item as
	 * an untyped Object.
	 */
	String getScope();
	void setScope(String value);
	void unsetScope();
	boolean isSetScope();

	Object getScopeItem();
	void setScopeItem(Object value);
	void unsetScopeItem();
	boolean isSetScopeItem();

	/**
	 * Viewlet definitions and item names are lists with no setter, only get, unset and is-set.
	 */
	List getViewletDefinitions();
	void unsetViewletDefinitions();
	boolean isSetViewletDefinitions();

	boolean isIsDefaultDashboard();
	void setIsDefaultDashboard(boolean value);
	void unsetIsDefaultDashboard();
	boolean isSetIsDefaultDashboard();

	boolean isIsScopeArchived();
	void setIsScopeArchived(boolean value);
	void unsetIsScopeArchived();
	boolean isSetIsScopeArchived();

	List getItemNames();
	void unsetItemNames();
	boolean isSetItemNames();

}
