package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.client.content.BasicVersionedContentManager;
import com.ibm.team.scm.client.content.IVersionedContentManager;

/**
 * Static access to the SCM client libraries.
 */
public final class SCMPlatform {

	/**
	 * Returns the workspace manager for the given repository, found by
	 * calling {@link ITeamRepository#getClientLibrary(Class)}.
	 */
	public static IWorkspaceManager getWorkspaceManager(ITeamRepository rep) {
		// Rejects a null repository up front with IllegalArgumentException instead of failing
		// later inside the lookup.
		if (rep == null)
			throw new IllegalArgumentException();
		// getClientLibrary is keyed by interface class and returns Object, so the cast matches the
		// key passed.
		return (IWorkspaceManager) rep.getClientLibrary(IWorkspaceManager.class);
	}

	/**
	 * Returns the SCM content manager for the given repository.
	 */
	public static IVersionedContentManager getContentManager(ITeamRepository rep) {
		// Inherits the null check from getWorkspaceManager.
		return SCMPlatform.getWorkspaceManager(rep).getSCMContentManager();
	}

	/**
	 * Returns a client library of the repository the given handle originates
	 * from.
	 * 
	 * @param handle
	 *            is a non-null item handle to something found in a repository.
	 * @param clientAreaInterface
	 *            is the interface of the client library.
	 */
	public static Object getClientLibrary(IItemHandle handle, Class clientAreaInterface) {
		// The handle must come from a repository. A null handle throws NullPointerException, and
		// an origin that is not an ITeamRepository throws ClassCastException.
		ITeamRepository rep = (ITeamRepository) handle.getOrigin();
		return rep.getClientLibrary(clientAreaInterface);
	}

	/**
	 * Sets the maximum number of simultaneous content downloads.
	 * 
	 * @param theMax
	 *            is the maximum number of download threads.
	 */
	public static void setMaxContentThreads(int theMax) {
		// The setting is static, so it applies to all repositories in this process, not just one.
		BasicVersionedContentManager.setMaxSimultaneousDownloads(theMax);
	}

	/**
	 * Returns the maximum number of simultaneous content downloads.
	 */
	public static int getMaxContentThreads() {
		return BasicVersionedContentManager.getMaxSimultaneousDownloads();
	}
	
	/**
	 * Private so the class is never instantiated; all access is through its static methods.
	 */
	private SCMPlatform() {
		// utility class
	}
}
