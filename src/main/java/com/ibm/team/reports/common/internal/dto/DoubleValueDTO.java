/*
 * Wraps one double as a ValueDTO, with unset and is-set accessors.
 */
package com.ibm.team.reports.common.internal.dto;

public interface DoubleValueDTO extends ValueDTO {
	double getValue();
	void setValue(double value);
	void unsetValue();
	boolean isSetValue();
}
