package com.ibm.team.scm.common.internal.dto;

import java.sql.Timestamp;

import com.ibm.team.repository.common.model.Virtual;

/**
 * A range of times, either end of which may be open (null).
 */
public interface DateRange extends Virtual {
	Timestamp getStart();

	void setStart(Timestamp value);

	Timestamp getEnd();

	void setEnd(Timestamp value);
}
