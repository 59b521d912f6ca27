package com.ibm.team.reports.common.internal.rest.dto;

public interface IntegerValueDTO extends ValueDTO {
	int getValue();
	void setValue(int newValue);
	void unsetValue();
	boolean isSetValue();
}
