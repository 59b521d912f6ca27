package com.ibm.team.scm.common.providers;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The links of the repository as scm code finds, creates and saves them, on whichever side it
 * runs (the client hands on to its link manager).
 */
public interface LinkProvider {

	/**
	 * @return the links of the given types whose source is the reference
	 */
	ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference source, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * @return the factory of the references that links join
	 */
	IReferenceFactory referenceFactory();

	/**
	 * @return a new, unsaved link of the type from the source to the target
	 */
	ILink createLink(String linkTypeId, IReference source, IReference target) throws TeamRepositoryException;

	/**
	 * Saves the link in the repository.
	 */
	void saveLink(ILink link, IProgressMonitor monitor) throws TeamRepositoryException;
}
