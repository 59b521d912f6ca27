/*
 * Models one review issue, holding its category, summary, must-fix and resolved flags, who raised
 * and who resolved it, the versionable and line it refers to, its change history and its linked
 * work items. Scalar properties follow a get, set, unset and isSet pattern, while the list
 * properties offer only get, unset and isSet. Creation and resolution times are each kept both as
 * a Date and as a Timestamp, with separate accessors for each form.
 */
package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IVersionableHandle;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public interface Issue
extends Helper, IIssue
{
	/**
	 *
	 * @return the category of change
	 */
	String getCategory();
	void setCategory(String value);
	void unsetCategory();
	boolean isSetCategory();
	/**
	 *
	 * @return The one-line summary of the issue
	 */
	String getSummary();
	void setSummary(String value);
	void unsetSummary();
	boolean isSetSummary();
	/**
	 * The list of changes to this issue.
	 * 
	 * @return the list of changes to this specific issue.
	 */
	List getIssueChanges();
	/**
	 * With no setter, callers alter the issue history only through the list the getter returns or
	 * by calling unsetIssueChanges.
	 */
	void unsetIssueChanges();
	boolean isSetIssueChanges();
	boolean isMustFix();
	void setMustFix(boolean value);
	void unsetMustFix();
	boolean isSetMustFix();
	boolean isResolved();
	void setResolved(boolean value);
	void unsetResolved();
	boolean isSetResolved();
	Date getResolvedDate();
	void setResolvedDate(Date value);
	void unsetResolvedDate();
	boolean isSetResolvedDate();
	
	/**
	 * The resolution time has this Timestamp form beside the Date form above, and nothing in this
	 * interface links the two, so code that reads one should not assume the other was set.
	 */
	public Timestamp getResolvedTimestamp();
	public void setResolvedTimestamp(Timestamp value);
	public void unsetResolvedTimestamp();
	public boolean isSetResolvedTimestamp();
	
	IContributorHandle getResolvedUser();
	void setResolvedUser(IContributorHandle value);
	void unsetResolvedUser();
	boolean isSetResolvedUser();
	IContributorHandle getAuthor();
	void setAuthor(IContributorHandle value);
	void unsetAuthor();
	boolean isSetAuthor();
	IVersionableHandle getVersionable();
	void setVersionable(IVersionableHandle value);
	void unsetVersionable();
	boolean isSetVersionable();
	int getLineNumber();
	void setLineNumber(int value);
	void unsetLineNumber();
	boolean isSetLineNumber();
	long getState();
	void setState(long value);
	void unsetState();
	boolean isSetState();
	/**
	 * The UUID identifies the issue, while getIssueNumber gives the number used for it within one
	 * code review.
	 */
	UUID getIssueId();
	void setIssueId(UUID value);
	void unsetIssueId();
	boolean isSetIssueId();
	/**
	 * A number within a code review that is used to represent this issue.
	 * 
	 * @return the number assigned to this issue
	 */
	int getIssueNumber();
	void setIssueNumber(int value);
	void unsetIssueNumber();
	boolean isSetIssueNumber();
	Date getCreationDate();
	void setCreationDate(Date value);
	void unsetCreationDate();
	boolean isSetCreationDate();
	
	Timestamp getCreationTimestamp();
	void setCreationTimestamp(Timestamp value);
	void unsetCreationTimestamp();
	boolean isSetCreationTimestamp();
	List getAssociatedWorkItems();
	void unsetAssociatedWorkItems();
	boolean isSetAssociatedWorkItems();
	/**
	 * The change set is held by its UUID rather than by a handle, unlike the versionable above.
	 */
	UUID getRaisedOnChangeSetId();
	void setRaisedOnChangeSetId(UUID value);
	void unsetRaisedOnChangeSetId();
	boolean isSetRaisedOnChangeSetId();
	String getTags();
	void setTags(String value);
	void unsetTags();
	boolean isSetTags();
	String getDescription();
	void setDescription(String value);
	void unsetDescription();
	boolean isSetDescription();
	/**
	 * A string supplied by the reviewer to describe
	 * the proposed resolution action of the reviewer.
	 */
	String getResolution();
	void setResolution(String value);
	void unsetResolution();
	boolean isSetResolution();	
	String getIssueType();
	void setIssueType(String value);
	void unsetIssueType();
	boolean isSetIssueType();
	
	public void setCreationTime(Timestamp value);
}
