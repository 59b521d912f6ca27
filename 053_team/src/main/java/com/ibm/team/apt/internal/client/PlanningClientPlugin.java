package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.client.resource.IResourcePlanningClient;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.client.teamload.ITeamLoadClient;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Static access class for the planning client. This class is used internally and is not intended for direct public use.
 */
public class PlanningClientPlugin extends Plugin {

	/** The plug-in ID constant */
	private static final String PLUGIN_ID= "com.ibm.team.apt.client"; //$NON-NLS-1$
	
	/**
	 * The singleton instance of the plug-in
	 */
	private static PlanningClientPlugin fgDefault;

	/**
	 * Creates the singleton instance of this plug-in.<br>
	 * Note that it is the platform that creates instances of plug-ins. 
	 * <p>
	 * You can access the instance using the {@link #getDefault()} method. 
	 * </p>
	 */
	public PlanningClientPlugin() {
		// The platform constructs the plug-in, and this makes it reachable through getDefault.
		fgDefault= this;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	public void stop(BundleContext context) throws Exception {
		// Cleared on stop, so getDefault returns null afterwards and the log methods would then
		// fail with a NullPointerException.
		fgDefault= null;
		super.stop(context);
	}
	
	public static PlanningClientPlugin getDefault() {
		return fgDefault;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	public static void log(String message, Throwable e) {
		// Uses status code 0, whereas log(Throwable) uses IStatus.ERROR as the code.
		log(new Status(IStatus.ERROR, getPluginId(), 0, message, e));
	}

	public static void log(IStatus status) {
		// Requires a started plug-in; see stop.
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, getPluginId(), IStatus.ERROR, "An internal error has occurred", e)); //$NON-NLS-1$
	}

	/**
	 * Convenience method to return the team repository for an item.
	 * 
	 * @param itemHandle
	 *            the item handle to get the repository for
	 * @return the ITeamRepository connection that this item is a handle for
	 */
	public static ITeamRepository getTeamRepository(IItemHandle itemHandle) {
		// Throws IllegalArgumentException when the handle's origin isn't a team repository. Every
		// item handle overload below goes through here and fails the same way.
		Object origin= itemHandle.getOrigin();
		if (origin instanceof ITeamRepository) {
			return (ITeamRepository) origin;
		} else {
			throw new IllegalArgumentException("Origin of item isn't a team repository"); //$NON-NLS-1$
		}
	}


	public static boolean sameRepository(IItemHandle handle1, IItemHandle handle2) {
		// False when either origin isn't a team repository. Otherwise the repositories are
		// compared by id, not by object identity.
		Object origin1= handle1.getOrigin();
		if (false == origin1 instanceof ITeamRepository) {
			return false;
		}

		Object origin2= handle2.getOrigin();
		if (false == origin2 instanceof ITeamRepository) {
			return false;
		}

		return ((ITeamRepository) origin1).getId().equals(((ITeamRepository) origin2).getId());
	}

	/**
	 * Get the auditable service client for this item.
	 * 
	 * @param item
	 *            the item to get the auditable service for
	 * @return An instance of {@link IAuditableClient IAuditableClient} for this item
	 */
	public static IAuditableClient getAuditableClient(IItemHandle item) {
		return getAuditableClient(getTeamRepository(item));
	}

	/**
	 * Get the work item client for this item.
	 * 
	 * @param item
	 *            the work item to get the client for
	 * @return An instance of {@link IWorkItemClient IWorkItemClient} for this work item
	 */
	public static IWorkItemClient getWorkItemClient(IItemHandle item) {
		return getWorkItemClient(getTeamRepository(item));
	}

	/**
	 * Get the iteration plan client for this item.
	 * 
	 * @param item
	 *            the iteration plan to get the client for
	 * @return An instance of {@link IIterationPlanClient IIterationPlanClient} for this iteration plan
	 */
	public static IIterationPlanClient getIterationPlanClient(IItemHandle item) {
		return getIterationPlanClient(getTeamRepository(item));
	}

	/**
	 * Get the process item service client for this item.
	 * 
	 * @param item
	 *            the item handle to get the client for
	 * @return An instance of {@link IProcessItemService IProcessItemService} for this item
	 */
	public static IProcessItemService getProcessItemService(IItemHandle item) {
		return getProcessItemService(getTeamRepository(item));
	}
	
	/**
	 * Get the resource planning client for this item.
	 * 
	 * @param item the item handle to get the client for
	 * @return An instance of {@link IResourcePlanningClient} for this item
	 */
	public static IResourcePlanningClient getResourcePlanningClient(IItemHandle item) {
		return getResourcePlanningClient(getTeamRepository(item));
	}

	/**
	 * Get the resource planning manager for this item.
	 * 
	 * @param item the item handle to get the manager for
	 * @return An instance of {@link ResourcePlanningManager} for this item
	 */
	public static ResourcePlanningManager getResourcePlanningManager(IItemHandle item) {
		// Delegates to the resource planning client, so a handle without a team repository origin
		// fails in getTeamRepository first.
		return getResourcePlanningClient(item).getResourcePlanningManager();
	}

	/**
	 * Get the link manager client for this item.
	 * 
	 * @param item
	 *            the item handle to get the client for
	 * @return An instance of {@link ILinkManager ILinkManager} for this item
	 */
	public static ILinkManager getLinkManager(IItemHandle item) {
		return getLinkManager(getTeamRepository(item));
	}

	/**
	 * Get the auditable service client for this team repository.
	 * 
	 * @param repository
	 *            the repository to get the auditable client for
	 * @return An instance of {@link IAuditableClient IAuditableClient} for the team repository
	 */
	public static IAuditableClient getAuditableClient(ITeamRepository repository) {
		// Each repository overload asks for the client library registered under the given
		// interface and casts the result to that interface.
		return (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
	}

	/**
	 * Get the work item client for this team repository.
	 * 
	 * @param repository
	 *            the repository to get the work item client for
	 * @return An instance of {@link IWorkItemClient IWorkItemClient} for the team repository
	 */
	public static IWorkItemClient getWorkItemClient(ITeamRepository repository) {
		return (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
	}

	/**
	 * Get the iteration plan client for this team repository.
	 * 
	 * @param repository
	 *            the repository to get the iteration plan client for
	 * @return An instance of {@link IIterationPlanClient IIterationPlanClient} for the team repository
	 */
	public static IIterationPlanClient getIterationPlanClient(ITeamRepository repository) {
		return (IIterationPlanClient) repository.getClientLibrary(IIterationPlanClient.class);
	}

	/**
	 * Get the process item service client for this team repository.
	 * 
	 * @param repository
	 *            the repository to get the process item service client for
	 * @return An instance of {@link IProcessItemService IProcessItemService} for the team repository
	 */
	public static IProcessItemService getProcessItemService(ITeamRepository repository) {
		return (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
	}

	/**
	 * Get the resource planning client for this team repository.
	 * 
	 * @param repository
	 *            the repository to get the resource planning client for
	 * @return An instance of {@link IResourcePlanningClient IResourcePlanningClient} for the team repository
	 */
	public static IResourcePlanningClient getResourcePlanningClient(ITeamRepository repository) {
		return (IResourcePlanningClient) repository.getClientLibrary(IResourcePlanningClient.class);
	}

	/**
	 * Get the resource planning manager for this team repository.
	 * 
	 * @param repository
	 *            the repository to get the resource planning manager for
	 * @return An instance of {@link ResourcePlanningManager} for the team repository
	 */
	public static ResourcePlanningManager getResourcePlanningManager(ITeamRepository repository) {
		return getResourcePlanningClient(repository).getResourcePlanningManager();
	}

	/**
	 * Get the team load client for this team repository.
	 * 
	 * @param repository
	 *            the repository to get the team load client for
	 * @return An instance of {@link ITeamLoadClient ITeamLoadClient} for the team repository
	 */
	public static ITeamLoadClient getTeamLoadClient(ITeamRepository repository) {
		return (ITeamLoadClient) repository.getClientLibrary(ITeamLoadClient.class);
	}

	/**
	 * Get the link manager client for this team repository.
	 * 
	 * @param repository
	 *            the repository to get the link manager client for
	 * @return An instance of {@link ILinkManager ILinkManager} for the team repository
	 */
	public static ILinkManager getLinkManager(ITeamRepository repository) {
		return (ILinkManager) repository.getClientLibrary(ILinkManager.class);
	}
	
	public static boolean exists(ITeamRepository repository) {
		// Matches by repository URI against the repositories known to the team platform, so a
		// different connection object with the same URI counts as existing.
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository nextRepository : teamRepositories) {
			if (nextRepository.getRepositoryURI().equals(repository.getRepositoryURI())) {
				return true;
			}
		}
		return false;
	}
}
