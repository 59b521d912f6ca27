package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.sql.Timestamp;

/**
 * What the planning REST services send the web client: contributor, start date, end date, is whole day.
 */
public interface ContibutorAbsenceDTO extends UIItemDTO {
	String getContributor();

	void setContributor(String value);

	Timestamp getStartDate();

	void setStartDate(Timestamp value);

	Timestamp getEndDate();

	void setEndDate(Timestamp value);

	boolean isIsWholeDay();

	void setIsWholeDay(boolean value);
}
