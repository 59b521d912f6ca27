/*
 * Declares validate() plus boolean checks on a value and a label, both strings.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

public interface PreferenceListOptionDTOValidator {

	boolean validate();
	
	boolean validateValue(String value);
	boolean validateLabel(String label);
	
}
