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

	void unsetModifiedDate();

	boolean isSetModifiedDate();

	List<ChangeEntry> getChangeEntries();

	void unsetChangeEntries();

	boolean isSetChangeEntries();

	String getModifiedBy();

	void setModifiedBy(String value);

	void unsetModifiedBy();

	boolean isSetModifiedBy();

	List<ChangeEvent> getChangeEvents();

	void unsetChangeEvents();

	boolean isSetChangeEvents();

	String getModifiedByUserId();

	void setModifiedByUserId(String value);

	void unsetModifiedByUserId();

	boolean isSetModifiedByUserId();

} // ChangeLog
