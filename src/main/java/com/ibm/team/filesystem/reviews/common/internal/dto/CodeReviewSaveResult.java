/*
 * Result of saving a code review, as a mutable form of ICodeReviewSaveResult: the new review state
 * and a success flag, then validation problems and collisions, then added comments, issues and
 * general-issue items, changed issues and metadata changes. Most entries come in Since and New
 * pairs. List properties declare only get, unset and isSet, so their contents can only be changed
 * through the list the getter returns.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;

import java.util.List;

public interface CodeReviewSaveResult extends ICodeReviewSaveResult {

	@Override
	ICodeReview getNewState();
	void setNewState(ICodeReview value);
	void unsetNewState();
	boolean isSetNewState();

	@Override
	boolean isSaveSucceeded();
	/**
	 * isSetSaveSucceeded separates an assigned false from a flag never assigned, which the boolean
	 * getter alone cannot show.
	 */
	void setSaveSucceeded(boolean value);
	void unsetSaveSucceeded();
	boolean isSetSaveSucceeded();

	@Override
	List getValidationProblems();
	void unsetValidationProblems();
	boolean isSetValidationProblems();

	@Override
	List getCollisions();
	void unsetCollisions();
	boolean isSetCollisions();

	@Override
	List getAddedCommentsNew();
	void unsetAddedCommentsNew();
	boolean isSetAddedCommentsNew();

	@Override
	List getAddedCommentsSince();
	void unsetAddedCommentsSince();
	boolean isSetAddedCommentsSince();

	@Override
	List getAddedIssuesNew();
	void unsetAddedIssuesNew();
	boolean isSetAddedIssuesNew();

	@Override
	List getAddedIssuesSince();
	void unsetAddedIssuesSince();
	boolean isSetAddedIssuesSince();

	@Override
	List getAddedGeneralIssueCommentsSince();
	void unsetAddedGeneralIssueCommentsSince();
	boolean isSetAddedGeneralIssueCommentsSince();

	@Override
	List getAddedGeneralIssueCommentsNew();
	void unsetAddedGeneralIssueCommentsNew();
	boolean isSetAddedGeneralIssueCommentsNew();

	@Override
	List getAddedGeneralIssuesSince();
	void unsetAddedGeneralIssuesSince();
	boolean isSetAddedGeneralIssuesSince();

	@Override
	List getAddedGeneralIssuesNew();
	void unsetAddedGeneralIssuesNew();
	boolean isSetAddedGeneralIssuesNew();

	/**
	 * The two metadata changes are single objects rather than lists, so, unlike the list
	 * properties, they have setters.
	 */
	@Override
	ICodeReviewService.IUpdatedMetadataChange getChangedMetadataSince();
	void setChangedMetadataSince(ICodeReviewService.IUpdatedMetadataChange value);
	void unsetChangedMetadataSince();
	boolean isSetChangedMetadataSince();

	@Override
	ICodeReviewService.IUpdatedMetadataChange getChangedMetadataNew();
	void setChangedMetadataNew(ICodeReviewService.IUpdatedMetadataChange value);
	void unsetChangedMetadataNew();
	boolean isSetChangedMetadataNew();

	@Override
	List getChangedIssuesSince();
	void unsetChangedIssuesSince();
	boolean isSetChangedIssuesSince();

	@Override
	List getChangedIssuesNew();
	void unsetChangedIssuesNew();
	boolean isSetChangedIssuesNew();

	@Override
	List getChangedGeneralIssuesSince();
	void unsetChangedGeneralIssuesSince();
	boolean isSetChangedGeneralIssuesSince();

	@Override
	List getChangedGeneralIssuesNew();
	void unsetChangedGeneralIssuesNew();
	boolean isSetChangedGeneralIssuesNew();
}
