/*
 * Declares validate() and boolean checks for a team, a project and a contributor.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;

public interface DashboardDefaultsDTOValidator {

	public boolean validate();
	
	/**
	 * Team and project share the ProcessAreaDTO type, so the compiler cannot catch a value passed
	 * to the wrong one of these two methods.
	 */
	public boolean validateTeam(ProcessAreaDTO team); 
	public boolean validateProject(ProcessAreaDTO project); 
	public boolean validateContributor(ContributorDTO contributor); 
	
}
