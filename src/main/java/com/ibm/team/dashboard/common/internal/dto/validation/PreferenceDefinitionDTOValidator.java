/*
 * Declares validate() and boolean checks on a preference definition's id, name, PreferenceTypeDTO
 * type, default value, raw options List, primitive required flag and description.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import com.ibm.team.dashboard.common.internal.dto.PreferenceTypeDTO;

import java.util.List;

public interface PreferenceDefinitionDTOValidator {

	public boolean validate();
	
	public boolean validateId(String id);
	public boolean validateName(String name);
	public boolean validatePreferenceType(PreferenceTypeDTO preferenceType);
	/**
	 * The default value arrives as a string whatever the preference type is.
	 */
	public boolean validateDefaultValue(String defaultValue);
	public boolean validateOptions(List options);
	public boolean validateRequired(boolean required);
	public boolean validateDescription(String description);
	
}
