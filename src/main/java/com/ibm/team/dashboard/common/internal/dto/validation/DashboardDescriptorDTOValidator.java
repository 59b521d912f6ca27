/*
 * Declares validate() and boolean checks for an item id, a title, URL parameters, a ContributorDTO
 * user and a primitive shared flag. Each check returns a boolean.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;

/**
 * Descriptor for a dashboard with minimal information
 */
public interface DashboardDescriptorDTOValidator {

	public boolean validate();
	
	public boolean validateItemId(String itemId); 
	public boolean validateTitle(String title); 
	public boolean validateUrlParams(String urlParams); 
	public boolean validateUser(ContributorDTO user); 
	public boolean validateShared(boolean shared); 
	
}
