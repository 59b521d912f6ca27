/*
 * Declares validate() and boolean checks for a contributor item id, a user ID, a PermissionsDTO of
 * personal permissions, and three raw Lists: personal dashboards, project areas and named
 * templates.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;

import java.util.List;

public interface LeftNavDTOValidator {

	public boolean validate();
	
	public boolean validateContributorItemId(String contributorItemId); 
	public boolean validateUserID(String userID); 
	public boolean validatePersonalPermissions(PermissionsDTO personalPermissions); 
	public boolean validatePersonalDashboards(List personalDashboards); 
	public boolean validateProjectAreas(List projectAreas); 
	public boolean validateNamedTemplates(List namedTemplates); 
	
}
