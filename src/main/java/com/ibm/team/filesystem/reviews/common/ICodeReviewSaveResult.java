package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.filesystem.reviews.common.internal.Issue;

import java.util.List;

/**
 * Save either succeed and you just have the new state or
 * you get a list of the conflicts.
 *
 */
public interface ICodeReviewSaveResult {

	
	/**
	 * @return the new review
	 */
	public ICodeReview getNewState();
	
	/**
	 * @return <code>true</code> if the you were able to save the changes you requested
	 */
	public boolean isSaveSucceeded();
	
	/**
	 * @return the proposed state of the data was invalid 
	 */
	public List getValidationProblems();

	/**
	 * @return the reasons that the update could not be saved, the update may have been applied partially.
	 */
	public List getCollisions();
	
	/**
	 * Added comments since the specified version of the [file index, issue index, comment].
	 */
	public List<ICodeReviewService.IAddedComment> getAddedCommentsNew();
	/**
	 * Untyped list; its elements need casting by the caller.
	 */
	public List getAddedCommentsSince();
	
	/**
	 * Added issues since the specified version
	 */
	public List<ICodeReviewService.IAddedIssue> getAddedIssuesNew();
	public List getAddedIssuesSince();
	
	/**
	 * General issues are those not tied to a versionable; see ICodeReview.getGeneralIssues.
	 */
	public List getAddedGeneralIssueCommentsSince();
	public List<ICodeReviewService.IAddedComment> getAddedGeneralIssueCommentsNew();
	
	public List getAddedGeneralIssuesSince();
	/**
	 * Unlike the other New lists, this one holds the internal Issue type.
	 */
	public List<Issue> getAddedGeneralIssuesNew();
	
	/**
	 * Metadata changes come as one object rather than as a list.
	 */
	public ICodeReviewService.IUpdatedMetadataChange getChangedMetadataSince();
	public ICodeReviewService.IUpdatedMetadataChange getChangedMetadataNew();
	
	public List getChangedIssuesSince();
	public List<ICodeReviewService.IUpdatedIssueChange> getChangedIssuesNew();
	
	public List getChangedGeneralIssuesSince();
	/**
	 * This New list is untyped, unlike the other New lists.
	 */
	public List getChangedGeneralIssuesNew();
}
