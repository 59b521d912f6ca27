/*
 * Carries the filters for a code review search: author, reviewer, their status id lists, a lower
 * bound on creation time and a work item resolution state. Instances come through FACTORY, whose
 * private constructor keeps other code from creating factories. Its newInstance delegates to the
 * DTO factory.
 */
package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.filesystem.reviews.common.internal.dto.DtoFactory;
import com.ibm.team.repository.common.IContributorHandle;

import java.sql.Timestamp;
import java.util.List;

/**
 * Contains the data elements required to perform a code review search operation 
 * 
 *
 */
public interface ICodeReviewSearchCriteria {

	/**
	 * The factory for ICodeReviewSearchCriteria objects
	 */
	public final static ICodeReviewSearchCriteria.CodeReviewSearchCriteriaFactory FACTORY = new ICodeReviewSearchCriteria.CodeReviewSearchCriteriaFactory();
	
	/**
	 * The factory class for ICodeReviewSearchCriteria object.
	 */
	public static class CodeReviewSearchCriteriaFactory {
	    private CodeReviewSearchCriteriaFactory() {}

        public ICodeReviewSearchCriteria newInstance() {
	        return DtoFactory.eINSTANCE.createCodeReviewSearchCriteria();
	    }

	}
	
	public IContributorHandle getAuthor();
	
	public void setAuthor(IContributorHandle contributor);

	/**
	 * The two status id lists declare only getters; no setter exists for them here.
	 */
	public List<String> getCodeReviewStatusIds();
	
	public IContributorHandle getReviewer();
	
	public void setReviewer(IContributorHandle contributor);
	
	public List<String> getReviewerStatusIds();
	
	public Timestamp getCreatedAfter();
	
	public void setCreatedAfter(Timestamp dateTime);

    public String getWorkItemResolutionState();

    public void setWorkItemResolutionState(String resolutionState);
}
