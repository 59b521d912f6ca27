/*
 * Declares validate() and a boolean check on a single string, the name.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

public interface GadgetViewDTOValidator {

	public boolean validate();
	
	public boolean validateName(String name); 
	
}
