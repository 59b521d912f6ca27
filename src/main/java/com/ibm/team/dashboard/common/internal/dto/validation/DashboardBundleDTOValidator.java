/*
 * Declares validate() beside boolean checks for each bundle part: contributor info, contributor
 * item id, dashboard, defaults, permissions, viewlet definitions, the scope-archived flag and item
 * names. Each check takes one candidate value and returns a boolean.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import com.ibm.team.dashboard.common.internal.dto.DashboardDefaultsDTO;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;

import java.util.List;

public interface DashboardBundleDTOValidator {

	public boolean validate();
	
	/**
	 * Takes Object, so the signature accepts any value, including null; any type checking must
	 * happen in the implementation.
	 */
	public boolean validateContributorInfo(Object contributorInfo); 
	public boolean validateContributorItemId(String contributorItemId); 
	public boolean validateDashboard(Object dashboard); 
	public boolean validateDefaults(DashboardDefaultsDTO defaults); 
	public boolean validatePermissions(PermissionsDTO permissions); 
	public boolean validateViewletDefinitions(List viewletDefinitions); 
	/**
	 * Primitive boolean, so null cannot be passed, and both true and false reach the check.
	 */
	public boolean validateIsScopeArchived(boolean isScopeArchived); 
	public boolean validateItemNames(List itemNames); 
	
}
