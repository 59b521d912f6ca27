/*
 * Wraps one boolean as a ValueDTO, where isSetValue separates an explicit false from no value.
 */
package com.ibm.team.reports.common.internal.dto;

public interface BooleanValueDTO extends ValueDTO {
	boolean isValue();
	void setValue(boolean value);
	void unsetValue();
	boolean isSetValue();
}
