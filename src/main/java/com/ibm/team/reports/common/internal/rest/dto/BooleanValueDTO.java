package com.ibm.team.reports.common.internal.rest.dto;

public interface BooleanValueDTO extends ValueDTO {
	boolean isValue();
	void setValue(boolean newValue);
	void unsetValue();
	boolean isSetValue();
}
