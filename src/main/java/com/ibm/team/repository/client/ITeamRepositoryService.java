package com.ibm.team.repository.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The repositories this client knows, one for each repository URI.
 */
public interface ITeamRepositoryService extends IEventSource {

	/**
	 * Told when a repository is added to the service or removed from it.
	 */
	public interface IRepositoryServiceListener {
		public void addedRepository(ITeamRepository repository);

		public void removedRepository(ITeamRepository repository);
	}

	public ITeamRepository[] getTeamRepositories();

	/**
	 * The connection timeout, in milliseconds, of the repositories that were given none.
	 */
	public int getDefaultConnectionTimeout();

	public ITeamRepository getTeamRepository(String repositoryURI);

	/**
	 * The repository at the URI, as the flags ask: with 4, only one the service keeps (null where
	 * none); with 1, a new one the service does not keep (the performance tool's private
	 * repositories); else as {@link #getTeamRepository(String)}.
	 */
	public ITeamRepository getTeamRepository(String repositoryURI, int flags);

	/**
	 * The repository at the URI, as {@link #getTeamRepository(String)}, logged in where it is not.
	 */
	public ITeamRepository getTeamRepository(String repositoryURI, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The kept repository with that id, or null where the service keeps none with it.
	 */
	public ITeamRepository getTeamRepository(UUID repositoryId);

	public ITeamRepository getUnmanagedRepository(String repositoryURI);

	public ITeamRepository addTeamRepository(ITeamRepository repository);

	public void removeTeamRepository(ITeamRepository repository);

	public void addRepositoryServiceListener(IRepositoryServiceListener listener);

	public void removeRepositoryServiceListener(IRepositoryServiceListener listener);
}
