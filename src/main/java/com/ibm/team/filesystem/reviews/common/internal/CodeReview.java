package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A review is also its own CodeReviewHandle and an Auditable, so it can be passed wherever a
 * review handle is expected.
 */
public interface CodeReview
extends Auditable, CodeReviewHandle, ICodeReview
{
	/**
	 * The ordered list of change sets to be reviewed during this review.
	 * 
	 * @return the list of change set handles that require a review.
	 */
	List getChangeSets();
	/**
	 * List features have no setter: their contents change only through the list that the getter
	 * returns, or through unset.
	 */
	void unsetChangeSets();
	/**
	 * The set flag is kept apart from the value, so check it to tell an unset feature from one
	 * holding a default.
	 */
	boolean isSetChangeSets();
	/**
	 * This is the handle to the target workspace.
	 * 
	 * @return the target workspace of this review.
	 */
	IWorkspaceHandle getTargetWorkspace();
	void setTargetWorkspace(IWorkspaceHandle targetWorkspace);
	void unsetTargetWorkspace();
	boolean isSetTargetWorkspace();
	/**
	 * A list of versionable issue groups.
	 * 
	 * @return the collection of issues that have been raised on this code review. The
	 * list is grouped by versionables.
	 */
	List getVersionableIssues();
	void unsetVersionableIssues();
	boolean isSetVersionableIssues();
	/**
	 * A list of issues that are against changesets as a whole rather than
	 * specific files.
	 * 
	 * @return list of general issues against this code review.
	 */
	List getGeneralIssues();
	void unsetGeneralIssues();
	boolean isSetGeneralIssues();
	/**
	 *
	 * @return The link to a work item.
	 */
	IItemHandle getWorkItem();
	void setWorkItem(IItemHandle workItem);
	void unsetWorkItem();
	boolean isSetWorkItem();
	/**
	 * The file states that reviewers viewed.
	 * 
	 * @return the map of viewed file states for reviewers.
	 */
	Map getReviewerViewedFileStates();
	void unsetReviewerViewedFileStates();
	boolean isSetReviewerViewedFileStates();
	/**
	 * This is a map of its own, separate from getReviewerViewedFileStates, and it has no setter.
	 * Edit it through the map the getter returns.
	 */
	Map getReviewerViewedFiles();
	void unsetReviewerViewedFiles();
	boolean isSetReviewerViewedFiles();

	/**
	 * Creation time exists both as a Date and as a Timestamp, each with its own set flag, so one
	 * may be set while the other is not.
	 */
	Date getCreationDate();
	void setCreationDate(Date value);
	void unsetCreationDate();
	boolean isSetCreationDate();
	
	Timestamp getCreationTimestamp();
	void setCreationTimestamp(Timestamp value);
	void unsetCreationTimestamp();
	boolean isSetCreationTimestamp();
	IContributorHandle getAuthor();
	void setAuthor(IContributorHandle value);
	void unsetAuthor();
	boolean isSetAuthor();
	/**
	 * This field indicates the current state of the code review.
	 *
	 * @return the current review status of the record.
	 */
	String getReviewStatusId();
	void setReviewStatusId(String value);
	void unsetReviewStatusId();
	boolean isSetReviewStatusId();
	/**
	 * The collection of review iteration records for this code review.
	 * 
	 * @return the review iteration records
	 */
	List getReviewIterations();
	void unsetReviewIterations();
	boolean isSetReviewIterations();
	/**
	 * The collection of review event records for this code review.
	 * 
	 * @return the review event records
	 */
	List getCodeReviewEvents();
	void unsetCodeReviewEvents();
	boolean isSetCodeReviewEvents();
	
	/**
	 * The time that the code review was closed.
	 * 
	 * @return the time that the review was closed.
	 */
	Date getReviewCloseTime();
	/**
	 * Close time likewise has a Date form and a Timestamp form with independent set flags.
	 */
	void setReviewCloseTime(Date value);
	void unsetReviewCloseTime();
	boolean isSetReviewCloseTime();
	Timestamp getCloseTimestamp();
	void setCloseTimestamp(Timestamp value);
	void unsetCloseTimestamp();
	boolean isSetCloseTimestamp();
	
	/**
	 * These Timestamp setters are members of their own, apart from setCloseTimestamp and
	 * setCreationTimestamp. Which fields they write is left to the implementation.
	 */
	void setCloseTime(Timestamp value);
	void setCreationTime(Timestamp value);
}
