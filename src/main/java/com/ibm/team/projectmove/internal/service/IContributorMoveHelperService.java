package com.ibm.team.projectmove.internal.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Updates contributor fields of a source object to contributors in the named target repository and
 * returns the new contributor handles.
 */
public interface IContributorMoveHelperService {
	
	/**
	 * 
	 * @param object Object to have it's ContributorId fields updated
	 * @param newContributorIds List if new Contributor handles of the target repository
	 * @param targetRepositoryName  The name of the target repository
	 * @return the list of new contributor handles
	 * @throws TeamRepositoryException
	 */
	public List<IItemHandle> fixContributorReferences(EObject object, List<IItemHandle> newContributorIds, String targetRepositoryName ) throws TeamRepositoryException;
}
