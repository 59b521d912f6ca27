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

	void unsetOldValue();

	boolean isSetOldValue();

	String getNewValue();

	void setNewValue(String value);

	void unsetNewValue();

	boolean isSetNewValue();

	String getDiff();

	void setDiff(String value);

	void unsetDiff();

	boolean isSetDiff();

} // ChangeEntry
