/*
 * Like the attribute-entry contract, except that the value check takes a raw, untyped List instead
 * of a string.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

public interface ConfigurationElementEntryValidator {

	boolean validate();
	
	boolean validateTypedKey(String typedKey);
	
	boolean validateTypedValue(List typedValue);
}
