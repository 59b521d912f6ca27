package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReviewSearchCriteria;
import com.ibm.team.repository.common.IContributorHandle;

import java.sql.Timestamp;
import java.util.List;

/**
 * 
 * A representation of the model object '<em><b>Code Review Search Criteria</b></em>'.
 * 
 */
public interface CodeReviewSearchCriteria extends ICodeReviewSearchCriteria {
	/**
	 * Returns the value of the '<em><b>Author</b></em>' reference.
	 */
	@Override
    IContributorHandle getAuthor();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getAuthor <em>Author</em>}' reference.
	 */
	@Override
    void setAuthor(IContributorHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getAuthor <em>Author</em>}' reference.
	 */
	void unsetAuthor();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getAuthor <em>Author</em>}' reference is set.
	 */
	boolean isSetAuthor();

	/**
	 * Returns the value of the '<em><b>Code Review Status Ids</b></em>' attribute list.
	 * The list contents are of type {@link String}.
	 */
	@Override
    List getCodeReviewStatusIds();

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getCodeReviewStatusIds <em>Code Review Status Ids</em>}' attribute list.
	 */
	void unsetCodeReviewStatusIds();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getCodeReviewStatusIds <em>Code Review Status Ids</em>}' attribute list is set.
	 */
	boolean isSetCodeReviewStatusIds();

	/**
	 * Returns the value of the '<em><b>Reviewer</b></em>' reference.
	 */
	@Override
    IContributorHandle getReviewer();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getReviewer <em>Reviewer</em>}' reference.
	 */
	@Override
    void setReviewer(IContributorHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getReviewer <em>Reviewer</em>}' reference.
	 */
	void unsetReviewer();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getReviewer <em>Reviewer</em>}' reference is set.
	 */
	boolean isSetReviewer();

	/**
	 * Returns the value of the '<em><b>Reviewer Status Ids</b></em>' attribute list.
	 * The list contents are of type {@link String}.
	 */
	@Override
    List getReviewerStatusIds();

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getReviewerStatusIds <em>Reviewer Status Ids</em>}' attribute list.
	 */
	void unsetReviewerStatusIds();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getReviewerStatusIds <em>Reviewer Status Ids</em>}' attribute list is set.
	 */
	boolean isSetReviewerStatusIds();

	/**
	 * Returns the value of the '<em><b>Created After</b></em>' attribute.
	 */
	@Override
    Timestamp getCreatedAfter();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getCreatedAfter <em>Created After</em>}' attribute.
	 */
	@Override
    void setCreatedAfter(Timestamp value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getCreatedAfter <em>Created After</em>}' attribute.
	 */
	void unsetCreatedAfter();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getCreatedAfter <em>Created After</em>}' attribute is set.
	 */
	boolean isSetCreatedAfter();

	/**
	 * Returns the value of the '<em><b>Work Item Resolution State</b></em>' attribute.
	 */
	@Override
    String getWorkItemResolutionState();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getWorkItemResolutionState <em>Work Item Resolution State</em>}' attribute.
	 */
	@Override
    void setWorkItemResolutionState(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getWorkItemResolutionState <em>Work Item Resolution State</em>}' attribute.
	 */
	void unsetWorkItemResolutionState();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria#getWorkItemResolutionState <em>Work Item Resolution State</em>}' attribute is set.
	 */
	boolean isSetWorkItemResolutionState();
}
