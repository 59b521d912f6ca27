package com.ibm.team.enterprise.internal.promotion.ui.utils;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.promotion.build.PromotionBuildPropertyFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepository.ILoginHandler;
import com.ibm.team.repository.client.ITeamRepository.ILoginHandler.ILoginInfo;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowNode;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Collection of utilities
 */
public class BuildUtils {

	/**
	 * Get an IWorkspaceConnection for a workspace
	 * 
	 * @param repo
	 *            An ITeamRepository
	 * @param workspace
	 *            The workspace from which you want the IWorkspaceConnection
	 * @param progress
	 *            A progress monitor
	 * @return An IWorkspaceConnection
	 * @throws TeamRepositoryException
	 */

	public static IWorkspaceConnection getWorkspaceConnection(ITeamRepository repo, IWorkspaceHandle workspace,
			IProgressMonitor progress) throws TeamRepositoryException {
		return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress);
	}

	/**
	 * Resolve workspace from UUID
	 * 
	 * @param workspaceUUID
	 *            UUID of workspace
	 * @param repository
	 *            Target repository
	 * @return workspace
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getWorkspaceFromUUID(String workspaceUUID, ITeamRepository repository)
			throws TeamRepositoryException {
		UUID workspaceUuid = null;
		try {
			// A malformed string is rethrown as TeamRepositoryException, so callers handle a
			// single checked exception type.
			workspaceUuid = UUID.valueOf(workspaceUUID);
		} catch (IllegalArgumentException exception) {
			throw new TeamRepositoryException(exception.getMessage(), exception);
		}
		return getWorkspaceFromUUID(workspaceUuid, repository);

	}

	/**
	 * Resolve workspace from UUID
	 * 
	 * @param workspaceUuid
	 *            UUID of workspace
	 * @param repository
	 *            Target repository
	 * @return workspace
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getWorkspaceFromUUID(UUID workspaceUuid, ITeamRepository repository)
			throws TeamRepositoryException {
		// The handle carries no state id (null), so the fetch returns the workspace's current
		// state.
		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(workspaceUuid, null);
		IItem item = repository.itemManager().fetchCompleteItem(workspaceHandle, 1,
				new NullProgressMonitor());

		return (IWorkspace) item;

	}

	/**
	 * Get all component handles
	 * 
	 * @param wksConn
	 *            The IWorkspaceConnection from which to fill the component
	 *            table
	 * @param progress
	 *            A progress monitor
	 * 
	 * @return Return all component handles from workspace
	 * @throws TeamRepositoryException
	 */

	public static List<IComponentHandle> getAllComponentHandles(IWorkspaceConnection wksConn, IProgressMonitor progress)
			throws TeamRepositoryException {
		// Refreshes first so the component list reflects the repository rather than the
		// connection's cached state.
		wksConn.refresh(progress);

		return wksConn.getComponents();
	}

	/**
	 * Login to repository
	 * 
	 * @param uri
	 *            The repository uri
	 * @param username
	 *            The username to log in with
	 * @param password
	 *            The password corresponding to the username
	 * @return The logged-in ITeamRepository
	 * @throws TeamRepositoryException
	 */

	public static ITeamRepository getTeamRepository(String uri, final String username, final String password)
			throws TeamRepositoryException {

		// Starts the platform only when needed. Later calls reuse the running platform.
		if (!TeamPlatform.isStarted())
			TeamPlatform.startup();

		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(uri);

		// Registered before login so the challenge can be answered. Every challenge gets the same
		// credentials captured from this call.
		repo.registerLoginHandler(new ILoginHandler() {

			public ILoginInfo challenge(ITeamRepository repo) {

				return new ILoginInfo() {

					/*
					 * The username passed into the enclosing method
					 */
					public String getUserId() {
						return username;
					}

					/*
					 * The password passed into the enclosing method
					 */
					public String getPassword() {
						return password;
					}

				};
			}

		});

		// A null monitor means no progress is reported. A failed login throws
		// TeamRepositoryException.
		repo.login(null); // Log in
		return repo;
	}

	/**
	 * Resolve workspace from a (not necessarily UUID) name tag
	 * 
	 * @param workspaceName
	 *            Name of workspace
	 * @param repository
	 *            Target repository
	 * @return workspace
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getWorkspaceFromName(String workspaceName, ITeamRepository repository)
			throws TeamRepositoryException {

		// See if the name is actually a UUID
		try {
			// The parse is only a test. When it succeeds, the lookup is by UUID alone, and a UUID
			// that names no workspace throws instead of falling back to a name search.
			@SuppressWarnings("unused")
			UUID workspaceUUID = UUID.valueOf(workspaceName);
			return getWorkspaceFromUUID(workspaceName, repository);
		} catch (IllegalArgumentException e) {
			// We got a name not a string UUID
		}

		// Get the workspace handle
		List<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>();
		// Matches the exact name only. Names need not be unique, so several workspaces can match.
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setExactName(workspaceName);

		// Integer.MAX_VALUE effectively removes the cap on results.
		List<IWorkspaceHandle> foundWorkspaceHandles = SCMPlatform.getWorkspaceManager(repository)
				.findWorkspaces(criteria, Integer.MAX_VALUE, null);

		workspaceHandles.addAll(foundWorkspaceHandles);

		List<IWorkspace> workspaces = new ArrayList<IWorkspace>();
		// An empty search skips the fetch and ends in null.
		if (workspaceHandles.size() > 0) {
			List<IWorkspace> fetchedWorkspaces = repository.itemManager().fetchCompleteItems(workspaceHandles,
					0, null);
			for (IWorkspace workspace : fetchedWorkspaces) {
				// Null entries are skipped so that index 0 is always a real workspace.
				if (workspace != null) {
					workspaces.add(workspace);
				}
			}
		}

		if (workspaces.size() > 0) {

			// With several matches, the first in the order returned by findWorkspaces wins.
			return workspaces.get(0);

		}

		// Null means no workspace has that name, and callers must check for it.
		return null;
	}

	/**
	 * Read from a system property. For example, -DworkItemPromotionMaxDelay=30 gives 30, and an
	 * unset or non-numeric value gives -1.
	 */
	public static int getWorkItemPromotionMaxDelay() {
		return parseInt(System.getProperty("workItemPromotionMaxDelay", "-1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns -1 for null or unparsable text. For example, "abc" and " 5" both give -1, because
	 * parseInt does not trim spaces.
	 */
	private static int parseInt(String aString) {
		try {
			if (aString == null) {
				return -1;
			}
			return Integer.parseInt(aString);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Returns null when no target definition is configured, when it can't be found, or on a
	 * repository error. Callers cannot tell these cases apart.
	 */
	public static IWorkspaceHandle getTargetStream(IBuildDefinition promotionDefinition, ITeamRepository repository) {

		String promotionConfigurationElementId = PromotionBuildPropertyFactory.getInstance()
				.resolvePropertyId("com.ibm.team.enterprise.promotion.build", promotionDefinition); //$NON-NLS-1$

		String targetDefUUID = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
				"team.enterprise.promotion.targetDefinition", //$NON-NLS-1$
				promotionConfigurationElementId, promotionDefinition);

		// Without a configured target definition there is no target stream.
		if (targetDefUUID == null || targetDefUUID.isEmpty())
			return null;

		final IItemHandle targetDefinitionHandle;
		try {
			targetDefinitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(targetDefUUID), null);
			IBuildDefinition targetDefinition = (IBuildDefinition) repository.itemManager()
					.fetchCompleteItem(targetDefinitionHandle, 0, null);

			if (targetDefinition == null)
				return null;

			String workspaceUUID = DependencyBuildPropertyFactory.getInstance()
					.resolvePropertyId("teamz.scm.workspaceUUID", targetDefinition); //$NON-NLS-1$

			IBuildProperty workspaceUUIDProperty = targetDefinition.getProperty(workspaceUUID);

			IWorkspaceHandle targetWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
					.createItemHandle(UUID.valueOf(workspaceUUIDProperty.getValue()), null);

			IWorkspace targetWorkspace = (IWorkspace) repository.itemManager().fetchCompleteItem(targetWorkspaceHandle,
					0, null);

			// A stream is returned as is. A repository workspace yields its default accept flow.
			return getDefaultAcceptFlow(targetWorkspace, repository);

		} catch (TeamRepositoryException tre) {
			// Repository errors are only printed. The caller sees the same null as when nothing is
			// configured.
			tre.printStackTrace();
		}

		return null;
	}

	/**
	 * Lookup the flow node corresponding to the default accept flow of the
	 * given workspace. A stream is returned as is.
	 * 
	 * @param workspaceHandle
	 * @param teamRepo
	 * @return the flow node handle of the default accept flow
	 * @throws TeamRepositoryException
	 */
	public static IWorkspaceHandle getDefaultAcceptFlow(IWorkspaceHandle workspaceHandle, ITeamRepository teamRepo)
			throws TeamRepositoryException {

		// Null arguments fail immediately with NullPointerException.
		Objects.requireNonNull(workspaceHandle);
		Objects.requireNonNull(teamRepo);

		final IWorkspace workspace;

		// A full item is used directly, which avoids a second fetch.
		if (workspaceHandle instanceof IWorkspace) {
			workspace = (IWorkspace) workspaceHandle;
		} else {
			workspace = (IWorkspace) teamRepo.itemManager().fetchCompleteItem(workspaceHandle, 0,
					null);
		}

		// A stream is its own target, so no flow lookup is needed.
		if (workspace.isStream()) {
			return workspace;
		}

		final IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(teamRepo);
		final IWorkspaceConnection wsConnection = wsManager.getWorkspaceConnection(workspace, null);

		// For a repository workspace, the target is the node that its default accept flow points
		// at.
		final IFlowNodeHandle flowHandle = wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();

		IFlowNode flowNode = (IFlowNode) teamRepo.itemManager().fetchCompleteItem(flowHandle, 0,
				null);

		// Only a workspace or stream node is returned. Any other kind of flow node yields null.
		if (flowNode instanceof IWorkspaceHandle) {
			return (IWorkspaceHandle) flowNode;
		}

		return null;
	}
}
