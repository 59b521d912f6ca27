/*
 * Declares validate() and one boolean check each for a name, an item id and a user id, all passed
 * as strings.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

/**
 * A contributor
 */
public interface ContributorDTOValidator {

	public boolean validate();
	public boolean validateName(String name); 
	public boolean validateItemId(String itemId); 
	public boolean validateUserId(String userId); 
	
}
