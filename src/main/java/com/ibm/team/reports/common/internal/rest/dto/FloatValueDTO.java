package com.ibm.team.reports.common.internal.rest.dto;

public interface FloatValueDTO extends ValueDTO {
	float getValue();
	void setValue(float newValue);
	void unsetValue();
	boolean isSetValue();
}
