/*
 * Declares validate() plus boolean checks on an id and a value, both strings.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

public interface PreferenceDTOValidator {

	public boolean validate();
	
	public boolean validateId(String id);
	public boolean validateValue(String value);
	
}
