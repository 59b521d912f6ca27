package com.ibm.team.scm.common.providers;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The process of the repository as scm code reads it (the roles of process areas),
 * on whichever side it runs (the client hands on to its process item service).
 */
public interface ProcessProvider {

	/**
	 * @return the roles the contributor holds in the process area
	 */
	IRole[] getContributorRoles(IContributorHandle contributor, IProcessArea area, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * @return the roles defined in the process area
	 */
	IRole[] getRoles(IProcessArea area, IProgressMonitor monitor) throws TeamRepositoryException;
}
