/*
 * Records one reviewer's part in a review iteration: who the reviewer is, when they started and
 * finished, a duration they supplied, a done comment and a status id. Start and done times each
 * exist as a Date and as a Timestamp, and setStartTime and setDoneTime offer a further Timestamp
 * setter for each.
 */
package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.IReviewerRecord;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;
import java.util.Date;

public interface ReviewerRecord
extends Helper, IReviewerRecord
{
	Date getReviewerStartTime();
	void setReviewerStartTime(Date value);
	void unsetReviewerStartTime();
	boolean isSetReviewerStartTime();
	
	public Timestamp getStartTimestamp();
	public void setStartTimestamp(Timestamp value);
	public void unsetStartTimestamp();
	public boolean isSetStartTimestamp();
	
	Date getReviewerDoneTime();
	void setReviewerDoneTime(Date value);
	void unsetReviewerDoneTime();
	boolean isSetReviewerDoneTime();
	
	public Timestamp getDoneTimestamp();
	public void setDoneTimestamp(Timestamp value);
	public void unsetDoneTimestamp();
	public boolean isSetDoneTimestamp();
	
	/**
	 * The duration is a plain int whose unit this interface does not state, and
	 * isSetReviewerSuppliedDuration tells an absent value from zero.
	 */
	int getReviewerSuppliedDuration();
	void setReviewerSuppliedDuration(int value);
	void unsetReviewerSuppliedDuration();
	boolean isSetReviewerSuppliedDuration();
	String getDoneComment();
	void setDoneComment(String value);
	void unsetDoneComment();
	boolean isSetDoneComment();
	String getReviewerStatusId();
	void setReviewerStatusId(String value);
	void unsetReviewerStatusId();
	boolean isSetReviewerStatusId();
	IContributorHandle getReviewer();
	void setReviewer(IContributorHandle value);
	void unsetReviewer();
	boolean isSetReviewer();
	
	public void setStartTime(Timestamp value);

	public void setDoneTime(Timestamp value);
}
