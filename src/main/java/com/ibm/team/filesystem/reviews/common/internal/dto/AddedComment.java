/*
 * Mutable form of the service's added-comment type: it adds set, unset and isSet calls so the file
 * index, issue index and IssueEvent comment can each be assigned, cleared or checked.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;

public interface AddedComment extends ICodeReviewService.IAddedComment {

	@Override
	int getFileIndex();
	void setFileIndex(int value);
	void unsetFileIndex();
	boolean isSetFileIndex();

	@Override
	int getIssueIndex();
	void setIssueIndex(int value);
	void unsetIssueIndex();
	boolean isSetIssueIndex();

	@Override
	IssueEvent getComment();
	void setComment(IssueEvent value);
	void unsetComment();
	boolean isSetComment();
}
