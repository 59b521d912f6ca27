package com.ibm.team.build.ui.editors.result;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * This interface provides access to all the data necessary to display a build result and
 * its contributions.
 */
public interface IBuildResultContext {
	/**
	 * Get the build result that the UI is viewing. This could be a working copy if changes
	 * were made in the build result editor.
	 * 
	 * @return the build result
	 */
	IBuildResult getBuildResult();
	
	/**
	 * Get the build result working copy. If this has not yet been created, then one will be
	 * and it will be used as the build result when returned by {@link #getBuildResult()}.
	 * 
	 * @return the build result working copy.
	 */
	IBuildResult getBuildResultWorkingCopy();

	/**
	 * Get the build result record that the UI is viewing. The record is the server view of the
	 * build result and will not contain any un-flushed changes in new contributions when the
	 * build result is being viewed in the build result editor.
	 * 
	 * @return the build result record
	 */
	IBuildResultRecord getBuildResultRecord();

	/**
	 * Return the team repository handle.
	 * @return ITeamRepository
	 */
	ITeamRepository getTeamRepository();
	
	/**
	 * Get build result contributions that the UI is viewing. This could be a working copy if changes
	 * were made in the build result editor.  If a contribution has not yet been recorded by the server,
	 * then one can be created and will be used when returned by {@link #getBuildResult()}.  
	 * 
	 * @param contributionIdentifiers identifier for the contributed type
	 * @return the contributions matching the identifier(s) specified; the order of the matches will be the same as the order of the identifiers; null is never returned
	 * @throws IllegalArgumentException if no contributions exist for a given identifier
	 */
	IBuildResultContribution[] getBuildResultContributions(String[] contributionIdentifiers) throws IllegalArgumentException;
}
