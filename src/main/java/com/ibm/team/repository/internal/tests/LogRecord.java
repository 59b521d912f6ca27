/*
 * Declares a Virtual record that also serves as an ILogRecord, with a UUID id, a Timestamp time, a
 * summary string and an owning contributor. Every feature has the same four methods: get, set,
 * unset and isSet.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.repository.tests.common.ILogRecord;

import java.sql.Timestamp;

public interface LogRecord extends Virtual, ILogRecord {
	@Override
	UUID getId();
	void setId(UUID value);
	void unsetId();
	boolean isSetId();
	@Override
	Timestamp getTime();
	void setTime(Timestamp value);
	void unsetTime();
	boolean isSetTime();
	@Override
	String getSummary();
	void setSummary(String value);
	void unsetSummary();
	boolean isSetSummary();
	@Override
	IContributorHandle getOwner();
	void setOwner(IContributorHandle value);
	void unsetOwner();
	boolean isSetOwner();
}
