package com.ibm.team.repository.client.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The repositories this client knows, one for each repository URI (or alias of it). Asked for a
 * repository at an address it does not know, the service makes one, not logged in, and keeps it.
 * The listeners are told of each repository added and removed, in the thread that added or
 * removed it.
 */
public class TeamRepositoryService extends EventSource implements ITeamRepositoryService {

	/** The connection timeout, in milliseconds, of the repositories given none: 8 minutes. */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 480000;

	private final List<ITeamRepository> repositories = new ArrayList<ITeamRepository>();

	private final List<IRepositoryServiceListener> listeners = new ArrayList<IRepositoryServiceListener>();

	public ITeamRepository[] getTeamRepositories() {
		synchronized (repositories) {
			return repositories.toArray(new ITeamRepository[repositories.size()]);
		}
	}

	public int getDefaultConnectionTimeout() {
		return DEFAULT_CONNECTION_TIMEOUT;
	}

	/**
	 * The repository at the URI, or with it as an alias; one is made and kept where none is known.
	 */
	public ITeamRepository getTeamRepository(String repositoryURI) {
		ITeamRepository repository;
		synchronized (repositories) {
			repository = find(repositoryURI);
			if (repository != null) {
				return repository;
			}
			repository = newRepository(repositoryURI);
			repositories.add(repository);
		}
		fireAdded(repository);
		return repository;
	}

	public ITeamRepository getTeamRepository(String repositoryURI, int flags) {
		if ((flags & 4) != 0) {
			synchronized (repositories) {
				return find(repositoryURI);
			}
		}
		return (flags & 1) != 0 ? getUnmanagedRepository(repositoryURI) : getTeamRepository(repositoryURI);
	}

	public ITeamRepository getTeamRepository(String repositoryURI, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = getTeamRepository(repositoryURI);
		if (!repository.loggedIn()) {
			repository.login(monitor);
		}
		return repository;
	}

	public ITeamRepository getTeamRepository(UUID repositoryId) {
		synchronized (repositories) {
			for (ITeamRepository repository : repositories) {
				if (repositoryId.equals(repository.getId())) {
					return repository;
				}
			}
		}
		return null;
	}

	/**
	 * A repository at the URI that the service does not keep.
	 */
	public ITeamRepository getUnmanagedRepository(String repositoryURI) {
		return newRepository(repositoryURI);
	}

	private TeamRepository newRepository(String repositoryURI) {
		return new TeamRepository(repositoryURI, DEFAULT_CONNECTION_TIMEOUT / 1000);
	}

	private ITeamRepository find(String repositoryURI) {
		String normalized = TeamRepository.normalize(repositoryURI);
		for (ITeamRepository repository : repositories) {
			if (repository.getRepositoryURI().equals(normalized)) {
				return repository;
			}
		}
		for (ITeamRepository repository : repositories) {
			for (String alias : repository.getAliasRepositoryURIs()) {
				if (TeamRepository.normalize(alias).equals(normalized)) {
					return repository;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the repository, unless one at its URI is kept already.
	 *
	 * @return the repository kept for its URI
	 */
	public ITeamRepository addTeamRepository(ITeamRepository repository) {
		synchronized (repositories) {
			ITeamRepository known = find(repository.getRepositoryURI());
			if (known != null) {
				return known;
			}
			repositories.add(repository);
		}
		fireAdded(repository);
		return repository;
	}

	/**
	 * Forgets the repository, logging it out.
	 */
	public void removeTeamRepository(ITeamRepository repository) {
		boolean removed;
		synchronized (repositories) {
			removed = repositories.remove(repository);
		}
		if (removed) {
			repository.logout();
			for (IRepositoryServiceListener listener : listeners()) {
				listener.removedRepository(repository);
			}
		}
	}

	private void fireAdded(ITeamRepository repository) {
		for (IRepositoryServiceListener listener : listeners()) {
			listener.addedRepository(repository);
		}
	}

	public void addRepositoryServiceListener(IRepositoryServiceListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeRepositoryServiceListener(IRepositoryServiceListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private List<IRepositoryServiceListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<IRepositoryServiceListener>(listeners);
		}
	}

	/**
	 * Logs out and forgets every repository, as the platform shuts down.
	 */
	public void removeAll() {
		for (ITeamRepository repository : getTeamRepositories()) {
			removeTeamRepository(repository);
		}
	}
}
