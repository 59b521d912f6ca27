package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.IReviewIteration;
import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * This model represents a record of a single code review iteration, with its
 * submit and done times, change sets and reviewer records.
 */
public interface ReviewIteration
extends Helper, IReviewIteration
{
	/**
	 * This field represents the time that this iteration was
	 * submitted.
	 */
	Date getIterationSubmitTime();
	void setIterationSubmitTime(Date value);
	void unsetIterationSubmitTime();
	boolean isSetIterationSubmitTime();	
	
	/**
	 * Submit and done times each exist as a Date and a Timestamp, with independent set flags.
	 */
	public Timestamp getSubmitTimestamp();
	public void setSubmitTimestamp(Timestamp value);
	public void unsetSubmitTimestamp();
	public boolean isSetSubmitTimestamp();
	
	/**
	 * This field represents the time that this iteration was
	 * completed (done).
	 */
	Date getIterationDoneTime();
	void setIterationDoneTime(Date value);
	void unsetIterationDoneTime();
	boolean isSetIterationDoneTime();	
	
	public Timestamp getDoneTimestamp();
	public void setDoneTimestamp(Timestamp value);
	public void unsetDoneTimestamp();
	public boolean isSetDoneTimestamp();
	
	/**
	 * This value identifies the iteration.
	 */
	int getIterationNumber();
	/**
	 * The number is an int, so read isSetIterationNumber before treating the value as identifying
	 * an iteration.
	 */
	void setIterationNumber(int value);
	void unsetIterationNumber();
	boolean isSetIterationNumber();
	
	/**
	 * Indicates if this is the active iteration or not.
	 * 
	 * @return true if this is the current iteration, false otherwise.
	 */
	boolean isActive();
	/**
	 * This is a primitive boolean, so isSetActive is needed to tell an unset flag from false.
	 */
	void setActive(boolean value);
	void unsetActive();
	boolean isSetActive();	
	/**
	 * Text string supplied by the author when submitting the iteration
	 * 
	 * @return the comment supplied when submitting the review
	 */
	String getSubmitComment();
	void setSubmitComment(String value);
	void unsetSubmitComment();
	boolean isSetSubmitComment();	
	/**
	 * Change sets and reviewer records have no setters, so they change only through the returned
	 * lists or by unset.
	 */
	List getChangeSets();
	void unsetChangeSets();
	boolean isSetChangeSets();
	List getReviewerRecords();
	void unsetReviewerRecords();
	boolean isSetReviewerRecords();
	
	/**
	 * These Timestamp setters stand apart from setSubmitTimestamp and setDoneTimestamp. Which
	 * fields they write is left to the implementation.
	 */
	public void setSubmitTime(Timestamp value);

	public void setDoneTime(Timestamp value);
}
