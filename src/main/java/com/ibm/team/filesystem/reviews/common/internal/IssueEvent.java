/*
 * Records one event on a review issue: a comment, when and by whom it was made, an integer event
 * type and the versionable state when the event was created. The modification time exists as a
 * Date and as a Timestamp, and the Timestamp form has two getters, getModifiedTimestamp and
 * getModifiedTime, and two setters.
 */
package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IVersionableHandle;

import java.sql.Timestamp;
import java.util.Date;

public interface IssueEvent
extends Helper
{
	String getComment();
	void setComment(String value);
	void unsetComment();
	boolean isSetComment();	
	Date getDateModified();
	void setDateModified(Date value);
	void unsetDateModified();
	boolean isSetDateModified();
	
	public Timestamp getModifiedTimestamp();
	public Timestamp getModifiedTime();
	public void setModifiedTimestamp(Timestamp value);
	public void unsetModifiedTimestamp();
	public boolean isSetModifiedTimestamp();
	
	IContributorHandle getAuthor();
	void setAuthor(IContributorHandle value);
	void unsetAuthor();
	boolean isSetAuthor();
	int getEventType();
	void setEventType(int value);
	void unsetEventType();
	boolean isSetEventType();	
	IVersionableHandle getVersionableStateAtCreationTime();
	void setVersionableStateAtCreationTime(IVersionableHandle value);
	void unsetVersionableStateAtCreationTime();
	boolean isSetVersionableStateAtCreationTime();

	public void setModifiedTime(Timestamp value);
}
