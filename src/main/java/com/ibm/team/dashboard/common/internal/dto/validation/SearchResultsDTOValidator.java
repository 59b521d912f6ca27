/*
 * Declares validate() and boolean checks on two raw Lists, teams and shared.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

public interface SearchResultsDTOValidator {
	
	public boolean validate();
	
	public boolean validateTeams(List teams); 
	public boolean validateShared(List shared);

}
