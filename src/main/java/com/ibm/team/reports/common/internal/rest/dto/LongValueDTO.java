package com.ibm.team.reports.common.internal.rest.dto;

public interface LongValueDTO extends ValueDTO {
	long getValue();
	void setValue(long newValue);
	void unsetValue();
	boolean isSetValue();
}
