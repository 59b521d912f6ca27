/*
 * Describes one recorded event of a code review: who originated it, its type string, a
 * description, when it was created and which review iteration it belongs to. Each property comes
 * as a getter, setter, unset and isSet group.
 */
package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.ICodeReviewEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;
import java.util.Date;

public interface CodeReviewEvent
extends Helper, ICodeReviewEvent
{
	IContributorHandle getOriginator();
	void setOriginator(IContributorHandle value);
	void unsetOriginator();
	boolean isSetOriginator();
	String getType();
	void setType(String value);
	void unsetType();
	boolean isSetType();
	String getDescription();
	void setDescription(String value);
	void unsetDescription();
	boolean isSetDescription();
	Date getCreationDate();
	void setCreationDate(Date value);
	void unsetCreationDate();
	boolean isSetCreationDate();
	/**
	 * The code review iteration for which this event was created.
	 * 
	 * @return the iteration number of the iteration associated with this event.
	 */
	int getIterationNumber();
	/**
	 * Because the iteration number is a plain int, isSetIterationNumber is what tells an unset
	 * value apart from a stored zero.
	 */
	void setIterationNumber(int value);
	void unsetIterationNumber();
	boolean isSetIterationNumber();
	
	Timestamp getCreationTimestamp();
	void setCreationTimestamp(Timestamp value);
	void unsetCreationTimestamp();
	boolean isSetCreationTimestamp();

}
