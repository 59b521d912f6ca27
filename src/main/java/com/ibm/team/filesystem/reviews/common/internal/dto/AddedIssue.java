/*
 * Mutable counterpart of the service's added-issue type, which locates the IIssue by file index
 * and issue index; because the index getters return a plain int, the isSet calls, not the value,
 * say whether an index was assigned.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.IIssue;

public interface AddedIssue extends ICodeReviewService.IAddedIssue {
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
	IIssue getIssue();
	void setIssue(IIssue value);
	void unsetIssue();
	boolean isSetIssue();
}
