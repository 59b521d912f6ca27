package com.ibm.team.filesystem.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.osgi.util.NLS;

/**
 * Finds the repository that a share, a sharing descriptor or stored data names by its URI and
 * id. The operations that work on sandboxes are given one, so that the caller decides which
 * repository objects they may use.
 */
public interface IRepositoryResolver {

	/**
	 * Resolves only the repositories that the platform's repository service already knows: the
	 * one with the given id, or, where no id is given, the one with the given URI. It never adds
	 * a repository to the service; a repository that isn't known throws.
	 */
	public static final IRepositoryResolver EXISTING_SHARED = new IRepositoryResolver() {
		public ITeamRepository getRepoFor(String uri, UUID repoId) throws TeamRepositoryException {
			ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
			ITeamRepository byUri = null;
			for (ITeamRepository repository : service.getTeamRepositories()) {
				if (repoId != null && repoId.equals(repository.getId())) {
					return repository;
				}
				if (byUri == null && uri != null && sameUri(uri, repository.getRepositoryURI())) {
					byUri = repository;
				}
			}
			// A known repository whose id isn't known yet (never logged in) still answers to its
			// URI.
			if (byUri != null && (repoId == null || byUri.getId() == null)) {
				return byUri;
			}
			throw new TeamRepositoryException(NLS.bind(Messages.IRepositoryResolver_REPOSITORY_NOT_KNOWN,
					repoId == null ? null : repoId.getUuidValue(), uri));
		}

		private boolean sameUri(String a, String b) {
			return b != null && strip(a).equals(strip(b));
		}

		private String strip(String uri) {
			return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri; //$NON-NLS-1$
		}
	};

	/**
	 * Gives a repository of its own for the URI, one that the platform's repository service
	 * doesn't manage and that no other caller shares.
	 */
	public static final IRepositoryResolver UNSHARED = new IRepositoryResolver() {
		public ITeamRepository getRepoFor(String uri, UUID repoId) throws TeamRepositoryException {
			if (uri == null) {
				throw new TeamRepositoryException(NLS.bind(Messages.IRepositoryResolver_NO_URI,
						repoId == null ? null : repoId.getUuidValue()));
			}
			return TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(uri);
		}
	};

	/**
	 * @param uri the repository's URI; may be null where the id is enough
	 * @param repoId the repository's id; may be null where the URI is enough
	 * @return the repository, never null
	 * @throws TeamRepositoryException if no repository can be found for them
	 */
	public ITeamRepository getRepoFor(String uri, UUID repoId) throws TeamRepositoryException;
}
