package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

/**
 * Wrapper for a list of named templates
 */
public interface NamedTemplatesDTOValidator {

	public boolean validate();
	
	/**
	 * This is a raw List, so the compiler checks no element types.
	 */
	public boolean validateNamedTemplates(List namedTemplates); 
	
}
