/*
 * Declares validate() and boolean checks on a template ID and a template name, both strings.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

/**
 * A named template
 */
public interface NamedTemplateDTOValidator {

	public boolean validate();
	
	public boolean validateTemplateID(String templateID); 
	public boolean validateTemplateName(String templateName); 
	
}
