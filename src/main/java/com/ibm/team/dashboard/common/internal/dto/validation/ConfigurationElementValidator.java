/*
 * Declares validate() beside boolean checks for a name, a value, a namespace identifier, a list of
 * children and a map of attributes. The list and map are raw types.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;
import java.util.Map;

public interface ConfigurationElementValidator {
	
	boolean validate();
	
	boolean validateName(String name);
	
	boolean validateValue(String value);
	
	boolean validateInternalNamespaceIdentifier(String namespaceIdentifier);
	
	/**
	 * Raw List, so the compiler enforces no element type on the children passed in.
	 */
	boolean validateInternalChildren(List childElementDTOs);
	
	boolean validateAttributes(Map attributes);

}
