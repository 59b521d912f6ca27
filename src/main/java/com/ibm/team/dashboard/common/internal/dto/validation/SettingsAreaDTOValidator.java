/*
 * Declares validate() and boolean checks on raw Lists of project areas and contributors and on a
 * scope item name.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

public interface SettingsAreaDTOValidator {

	public boolean validate();
	
	public boolean validateProjectAreas(List projectAreas); 
	public boolean validateContributors(List contributors); 
	public boolean validateScopeItemName(String scopeItemName); 
	
}
