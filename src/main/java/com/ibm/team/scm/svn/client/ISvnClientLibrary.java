package com.ibm.team.scm.svn.client;

import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.common.ISvnRepository;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client-side access to the SVN repository records kept by the team server. Because it is an event
 * source, implementations can tell listeners when the repository list changes. Server calls report
 * through the given progress monitor and fail with TeamRepositoryException.
 */
public interface ISvnClientLibrary extends IEventSource {
    

	/**
	 * Event type for every repository list change. In SvnClientLibrary, events of this type are
	 * RepositoryEvent instances that carry the affected repositories and a change type.
	 */
	public static final String REPOSITORIES = "repositories"; //$NON-NLS-1$

	/**
	 * Get the repository with the given repository url
	 * @param fetchFromServer if true the repositories are fetched from the server.
	 * @param monitor 
	 * @return The repository or null if not found
	 */
	public ISvnRepository getRepository(String repositoryUrl, boolean fetchFromServer, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Get all repositories.
	 * @param fetchFromServer
	 *            whether to fetch the repositories from the server
	 * @param monitor
	 * @return an array of repositories
	 * @throws TeamRepositoryException
	 */
	public ISvnRepository[] getRepositories(boolean fetchFromServer, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Create the repository with the given url
	 * 
	 * @param repositoryUrl
	 *            url of the repository to create
	 * @param monitor
	 * @return the created repository
	 * @throws TeamRepositoryException
	 */
	public ISvnRepository createRepository(String repositoryUrl, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Update the repository with the latest revision information. The newRevision and the current repo revision
	 * whichever is greater
	 * 
	 * @param repository
	 * @param newRevision
	 * @param monitor
	 * @return Repository updated with the latest revision
	 * @throws TeamRepositoryException
	 */
	public ISvnRepository updateRepositoryRevision(ISvnRepository repository, long newRevision, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Delete the repository, optionally together with its links.
	 */
	public void deleteRepository(ISvnRepository repository, boolean deleteLinks, IProgressMonitor monitor) throws TeamRepositoryException;
	/**
	 * Request that the server scan the Repository.
	 * @param repository
	 * @param monitor
	 * @return Repository as returned by the server
	 * @throws TeamRepositoryException
	 */
	public ISvnRepository requestRevisionScan(ISvnRepository repository, IProgressMonitor monitor) throws TeamRepositoryException;
}
