package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.UUID;

/**
 * Finds the repositories of the platform's repository service by URI and id, for the shares,
 * sandboxes and stored settings that name their repository.
 * <p>
 * The flags are those of {@link ITeamRepositoryService#getTeamRepository(String, int)}: with 4,
 * only a repository the service already keeps is returned (null where there is none); with 0, the
 * service makes one for the URI where it keeps none yet.
 */
public class RepositoryUtils {

    private RepositoryUtils() {
    }

    /**
     * @return the repository the service keeps for the URI, made where there is none yet
     */
    public static ITeamRepository getTeamRepository(String repositoryUri) {
        return getTeamRepository(repositoryUri, 0);
    }

    /**
     * @return the repository at the URI, as the flags ask
     */
    public static ITeamRepository getTeamRepository(String repositoryUri, int flags) {
        return TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUri, flags);
    }

    /**
     * The kept repository with the id where there is one, else the repository at the URI as the
     * flags ask. A null id looks up by URI alone.
     */
    public static ITeamRepository getTeamRepository(String repositoryUri, int flags, UUID repositoryId) {
        if (repositoryId != null) {
            ITeamRepository byId = getTeamRepositoryById(repositoryId);
            if (byId != null) {
                return byId;
            }
        }
        return getTeamRepository(repositoryUri, flags);
    }

    /**
     * As {@link #getTeamRepository(String, int, UUID)}, the arguments in the order of the flow
     * nodes that store them.
     */
    public static ITeamRepository getTeamRepository(UUID repositoryId, String repositoryUri, int flags) {
        return getTeamRepository(repositoryUri, flags, repositoryId);
    }

    /**
     * The kept repository with the id where there is one, else the one the service keeps for
     * the URI, made where there is none yet.
     */
    public static ITeamRepository getTeamRepository(String repositoryUri, UUID repositoryId) {
        return getTeamRepository(repositoryUri, 0, repositoryId);
    }

    /**
     * @return the repository of the share the descriptor describes, by its id, else by its URI
     */
    public static ITeamRepository getTeamRepository(ISharingDescriptor descriptor) {
        return getTeamRepository(descriptor.getRepositoryUri(), descriptor.getRepositoryId());
    }

    /**
     * @return the repository the service keeps with the id, or null where it keeps none
     */
    public static ITeamRepository getTeamRepositoryById(UUID repositoryId) {
        return TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryId);
    }

    /**
     * @return whether there is a repository and it is logged in
     */
    public static boolean isRepositoryLoggedIn(ITeamRepository repository) {
        return repository != null && repository.loggedIn();
    }

    /**
     * @return the contributor logged in to the repository
     * @throws NotLoggedInException where the repository isn't logged in
     */
    public static IContributor getLoggedInContributor(ITeamRepository repository) throws NotLoggedInException {
        if (!isRepositoryLoggedIn(repository)) {
            throw new NotLoggedInException(repository == null ? null : repository.getRepositoryURI());
        }
        return repository.loggedInContributor();
    }
}
