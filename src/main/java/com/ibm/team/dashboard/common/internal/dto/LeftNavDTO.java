/*
 * Data-transfer interface grouping a contributor, a user id and personal permissions with lists of
 * personal dashboards, project areas and named templates. The three lists have no setters, only
 * get, unset and is-set.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface LeftNavDTO {
	ContributorDTO getContributor();
	void setContributor(ContributorDTO value);
	void unsetContributor();
	boolean isSetContributor();

	String getUserID();
	void setUserID(String value);
	void unsetUserID();
	boolean isSetUserID();

	PermissionsDTO getPersonalPermissions();
	void setPersonalPermissions(PermissionsDTO value);
	void unsetPersonalPermissions();
	boolean isSetPersonalPermissions();

	List getPersonalDashboards();
	void unsetPersonalDashboards();
	boolean isSetPersonalDashboards();

	List getProjectAreas();
	void unsetProjectAreas();
	boolean isSetProjectAreas();

	List getNamedTemplates();
	void unsetNamedTemplates();
	boolean isSetNamedTemplates();

}
