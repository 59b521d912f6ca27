package com.ibm.team.reports.common.internal.rest.dto;

public interface TimestampValueDTO extends ValueDTO{
	/**
	 * Holds a java.sql.Timestamp. Check isSetValue to know whether one was stored.
	 */
	java.sql.Timestamp getValue();
	void setValue(java.sql.Timestamp newValue);
	void unsetValue();
	boolean isSetValue();
}
