package com.ibm.team.analysis.common.service;

import com.ibm.team.analysis.common.IAnalysisContribution;
import com.ibm.team.analysis.common.IAnalysisContributionHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service interface defining analysis-oriented operations and queries.
 * 
 * This interface is used to query, save and remove analysis contributions.
 */
public interface IAnalysisService {

    /**
     * Returns the analysis contribution items specified by <code>contributionIds</code>.
     * 
     * @param contributionIds
     *            the IDs of the analysis contributions to be returned
     * @return the analysis contribution items matching the specified IDs
     */
    public IAnalysisContribution[] getAnalysisContributions(String[] contributionIds)
            throws TeamRepositoryException;

    /**
     * Returns the specified analysis contribution.
     *
     * @param contributionId the ID of the specific contribution
     * @param uniqueId the unique IDs of the contribution
     * @return The contribution object
     * @throws TeamRepositoryException
     */
	public IAnalysisContribution getAnalysisContribution(String contributionId, String[] uniqueId) throws TeamRepositoryException;

    /**
     * Saves the specified analysis contribution item
     *
     * @param contribution the contribution to save
     * @throws TeamRepositoryException
     */
	public IAnalysisContribution save(IAnalysisContribution contribution) throws TeamRepositoryException;
	
	/**
	 * Removes the specified contribution from the system.
	 * 
	 * @param contributionHandles The items to remove 
	 * @throws TeamRepositoryException
	 */
	public void remove(IAnalysisContributionHandle[] contributionHandles) throws TeamRepositoryException;	
}
