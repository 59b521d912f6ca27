package com.ibm.team.reports.common.internal.rest.dto;

public interface DoubleValueDTO extends ValueDTO {
	double getValue();
	void setValue(double newValue);
	void unsetValue();
	boolean isSetValue();
}
