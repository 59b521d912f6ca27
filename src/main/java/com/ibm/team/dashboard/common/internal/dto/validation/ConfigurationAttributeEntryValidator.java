/*
 * Declares validate() plus boolean checks on a single string key and a single string value.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

public interface ConfigurationAttributeEntryValidator {

	boolean validate();
	
	boolean validateTypedKey(String typedKey);
	
	boolean validateTypedValue(String typedValue);
}
