package com.ibm.team.build.service.delete;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A participant in deleting build result contributions. Its id is set once and then fixed. delete
 * is meant for contributions of the types it names, or for all types when it names none.
 */
public interface IBuildResultDeleteParticipant {
	/**
	 * Get the id of this IBuildResultDeleteParticipant.
	 * The id is a string that is globally unique -- typically the
	 * underlying contribution implementation class should be used.
	 * <p/>
	 * The return value is never {@code null}.
	 * @return Unique id of this contribution.
	 */
	String getId();
	
	/**
	 * Set the unique id of this contribution. After this method is
	 * called, the ID must be read-only.
	 * @param id the unique id
	 */
	void setId(String id);

	/**
	 * Get the list of contribution type ids that this delete
	 * participant is interested in handling. The list may be empty
	 * (indicating that this delete participant is interested in
	 * handling all contribution types), but not {@code null}.
	 * 
	 * @return The list of contribution type ids
	 */
	String[] getContributionTypeIdsOfInterest();

	/**
	 * Called to delete contributions.
	 * 
	 * @param deleteContributions
	 *            The list of build result contributions to handle deletion of.
	 * 
	 * @throws TeamRepositoryException
	 */
	void delete(IBuildResultContribution[] deleteContributions) throws TeamRepositoryException; 

}
