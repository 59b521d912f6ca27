package com.ibm.team.filesystem.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

/**
 * Finds the repository that the handles and items of the client came from.
 */
public class ClientRepositoryUtil {

	private ClientRepositoryUtil() {
	}

	/**
	 * @param sharedItem a handle or item fetched from a repository
	 * @return the repository the handle came from (its origin)
	 * @throws IllegalArgumentException if the handle came from no repository
	 */
	public static ITeamRepository getRepository(IItemHandle sharedItem) throws IllegalArgumentException {
		Object origin = sharedItem.getOrigin();
		if (!(origin instanceof ITeamRepository)) {
			throw new IllegalArgumentException("The item handle comes from no repository: " + sharedItem); //$NON-NLS-1$
		}
		return (ITeamRepository) origin;
	}

	/**
	 * @return whether the item is the very instance that the repository's item manager shares
	 *         for it, and not a copy
	 */
	public static boolean isSharedItem(ITeamRepository repo, IItem toTest) {
		return repo.itemManager().getSharedItemIfKnown(toTest) == toTest;
	}
}
