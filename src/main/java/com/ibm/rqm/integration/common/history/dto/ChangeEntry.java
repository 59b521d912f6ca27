package com.ibm.rqm.integration.common.history.dto;

import com.ibm.team.repository.common.model.Helper;

/**
 * One changed property in a change log: its name, its old and new value, and their difference.
 */
public interface ChangeEntry extends Helper {

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getOldValue();

	void setOldValue(String value);

	String getNewValue();

	void setNewValue(String value);

	String getDiff();

	void setDiff(String value);

} // ChangeEntry
