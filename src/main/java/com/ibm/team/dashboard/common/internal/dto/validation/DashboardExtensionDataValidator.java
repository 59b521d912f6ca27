/*
 * Declares validate() and a boolean check on a raw, untyped Map of extension elements.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.Map;

public interface DashboardExtensionDataValidator {
	
	boolean validate();
	
	boolean validateExtensionElementMap(Map extensionElementMap);

}
