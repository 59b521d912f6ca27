package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The purpose of this helper class is to provide utilities to work with 
 * contributors
 *
 */
public class ContributorHelper {

	/**
	 * Retrieve the name of the contributor
	 * 
	 * @param contributorHandle The contributor handle to be resolved
	 * @param teamRepository The repository where the contributor is stored.
	 * 
	 * @return The contributor's name.
	 * 
	 * @throws IllegalArgumentException if any of the parameters are <code>null</code>
	 * @throws TeamRepositoryException
	 */
	public static String getContributorName(IContributorHandle contributorHandle, ITeamRepository teamRepository) throws TeamRepositoryException {
			
		ValidationHelper.validateNotNull("contributorHandle", contributorHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNull("repository", teamRepository); //$NON-NLS-1$
				
		// Set up the properties needed to retrieve the contributor
		List requiredProperties = new ArrayList();
		// Only the name is requested, so the returned contributor is partial and no other
		// attribute may be read from it.
		requiredProperties.add(IContributor.NAME_PROPERTY);	
			
		// Retrieve the contributor from the item manager
		IContributor contributor = (IContributor)teamRepository.itemManager().fetchPartialItem(contributorHandle, 0, 
																			   requiredProperties, 
																			   new NullProgressMonitor());
		
		return contributor.getName();
	}
	
	/**
	 * Retrieve label text for the given contributor
	 * 
	 * @param contributor The contributor
	 * 
	 * @return The contributor's label text.
	 * 
	 * @throws IllegalArgumentException if <code>contributor</code> is <code>null</code>
	 */
	public static String getContributorLabelText(IContributor contributor) {
			
		ValidationHelper.validateNotNull("contributor", contributor); //$NON-NLS-1$
		
		// Archived contributors get the archived label format wrapping their name, while active
		// ones show the bare name.
		String contributorLabelText = contributor.isArchived() ? NLS.bind(BuildUIHelperMessages.ContributorHelper_ARCHIVED_CONTRIBUTOR_LABEL, contributor.getName(), new Object[0]) : contributor.getName();
		return contributorLabelText;
	}
}
