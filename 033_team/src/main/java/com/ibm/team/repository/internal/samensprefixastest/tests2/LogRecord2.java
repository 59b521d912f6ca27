/*
 * Declares a log record model object with five features (id, time, summary, owner and content),
 * each with get, set, unset and isSet accessors. In the implementation, a set call marks the
 * feature as set even when the value is null. Unset restores the default and clears that mark.
 */
package com.ibm.team.repository.internal.samensprefixastest.tests2;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.repository.tests.common.ILogRecord2;

import java.sql.Timestamp;

public interface LogRecord2 extends Virtual, ILogRecord2	
{
	// ID : UUID
	public UUID getId();
	public void setId(UUID id);
	public void unsetId();
	/**
	 * True from setId until the next unsetId, whatever id value is held.
	 */
	public boolean isSetId();

	// TIME : Timestamp
	public Timestamp getTime();
	public void setTime(Timestamp time);
	public void unsetTime();
	public boolean isSetTime();

	// SUMMARY : String
	public String getSummary();
	public void setSummary(String summary);
	public void unsetSummary();
	public boolean isSetSummary();

	// OWNER : IContributorHandle
	public IContributorHandle getOwner();
	public void setOwner(IContributorHandle owner);
	public void unsetOwner();
	public boolean isSetOwner();

	// CONTENT : IContent
	public IContent getContent();
	public void setContent(IContent content);
	public void unsetContent();
	public boolean isSetContent();

}
