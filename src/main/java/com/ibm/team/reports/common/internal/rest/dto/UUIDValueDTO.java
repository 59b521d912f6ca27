package com.ibm.team.reports.common.internal.rest.dto;

public interface UUIDValueDTO extends ValueDTO {
	/**
	 * Holds a repository UUID object, unlike the string UUID fields in the descriptor DTOs.
	 */
	com.ibm.team.repository.common.UUID getValue();
	void setValue(com.ibm.team.repository.common.UUID newValue);
	void unsetValue();
	boolean isSetValue();
}
