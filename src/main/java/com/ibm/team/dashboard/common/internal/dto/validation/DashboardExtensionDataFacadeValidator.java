/*
 * Declares only a no-argument validate() returning boolean, with no per-field checks.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

public interface DashboardExtensionDataFacadeValidator {

	boolean validate();
	
}
