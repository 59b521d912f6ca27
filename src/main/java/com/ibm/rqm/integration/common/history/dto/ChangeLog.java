package com.ibm.rqm.integration.common.history.dto;

import java.sql.Timestamp;
import java.util.List;

import com.ibm.team.repository.common.model.Helper;

/**
 * One change of an item: when and by whom it was made, the properties it changed and the events
 * it caused.
 */
public interface ChangeLog extends Helper {

	Timestamp getModifiedDate();

	void setModifiedDate(Timestamp value);

	List<ChangeEntry> getChangeEntries();

	String getModifiedBy();

	void setModifiedBy(String value);

	List<ChangeEvent> getChangeEvents();

	String getModifiedByUserId();

} // ChangeLog
