package com.ibm.team.repository.client;

import com.ibm.team.repository.client.internal.ContentTransferLimit;
import com.ibm.team.repository.client.internal.TeamRepositoryService;

/**
 * The repository client of this program: started once before any repository is used, and shut
 * down at the end, which logs out and forgets the repositories.
 */
public final class TeamPlatform {

	private static final Object LOCK = new Object();

	private static TeamRepositoryService teamRepositoryService;

	private TeamPlatform() {
		// statics only
	}

	/**
	 * Starts the client; a client already started stays as it is.
	 */
	public static void startup() {
		synchronized (LOCK) {
			if (teamRepositoryService == null) {
				teamRepositoryService = new TeamRepositoryService();
			}
		}
	}

	/**
	 * Shuts the client down: every repository is logged out and forgotten.
	 */
	public static void shutdown() {
		TeamRepositoryService service;
		synchronized (LOCK) {
			service = teamRepositoryService;
			teamRepositoryService = null;
		}
		if (service != null) {
			service.removeAll();
		}
	}

	public static boolean isStarted() {
		synchronized (LOCK) {
			return teamRepositoryService != null;
		}
	}

	/**
	 * @throws IllegalStateException
	 *             while the client is not started
	 */
	public static ITeamRepositoryService getTeamRepositoryService() {
		synchronized (LOCK) {
			if (teamRepositoryService == null) {
				throw new IllegalStateException("TeamPlatform must be started."); //$NON-NLS-1$
			}
			return teamRepositoryService;
		}
	}

	/**
	 * The most content transfers the repositories run at once.
	 */
	public static int getMaxContentThreads() {
		return ContentTransferLimit.getLimit();
	}

	/**
	 * @param maxContentThreads the most content transfers the repositories run at once, kept
	 *            within 1 and {@value ContentTransferLimit#MAX_LIMIT}
	 */
	public static void setMaxContentThreads(int maxContentThreads) {
		ContentTransferLimit.setLimit(maxContentThreads);
	}
}
