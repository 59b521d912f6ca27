/*
 * Identifies one repository workspace by UUID or by name, together with the repository's URI, and
 * resolves it to an IWorkspace only when it is first needed, caching the result. The fetch path
 * looks the workspace up by UUID when one was given and by name otherwise, and turns lookup
 * failures into TeamBuildExceptions with localized messages. getWorkspaceHandle can build a handle
 * from the UUID alone without fetching, but a descriptor built from a name alone must have
 * getWorkspace called first. getConnection resolves the workspace, opens a connection to it and
 * can optionally refresh it, sharing one progress monitor across these steps.
 */
package com.ibm.team.build.internal.scm;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Describes a {@link IWorkspace workspace} using either its UUID or name.
 */
public class BuildWorkspaceDescriptor {
	/**
	 * Only the URI is kept, not the repository object, so getRepository looks the repository up
	 * again through the supplied RepositoryManager on every call.
	 */
	private final String repositoryUri;
	private final String workspaceId;
	private final String workspaceName;
	/**
	 * Cache of the resolved workspace: set directly by the second constructor, or by the first
	 * successful getWorkspace, and then reused.
	 */
	private IWorkspace workspace;

	public BuildWorkspaceDescriptor(ITeamRepository teamRepository, String workspaceUUID, String workspaceName) {
		Assert.isNotNull(teamRepository);
		// At least one identifier is required; when both are given, the UUID decides the lookup in
		// fetchWorkspace and the name is ignored.
		Assert.isTrue(workspaceUUID!=null || workspaceName!=null);
		this.repositoryUri = teamRepository.getRepositoryURI();
		this.workspaceId = workspaceUUID;
		this.workspaceName = workspaceName;
	}

	public BuildWorkspaceDescriptor(ITeamRepository teamRepository, IWorkspace workspace) {
		Assert.isNotNull(teamRepository);
		Assert.isNotNull(workspace);
		this.repositoryUri = teamRepository.getRepositoryURI();
		this.workspaceId = workspace.getItemId().getUuidValue();
		this.workspace = workspace;
		this.workspaceName = workspace.getName();
	}

	public IWorkspace getWorkspace(RepositoryManager repositoryManager, IProgressMonitor monitor) throws TeamRepositoryException {
		if (workspace==null) {
			workspace = fetchWorkspace(repositoryManager, monitor);
		}

		return workspace;
	}

	private IWorkspace fetchWorkspace(RepositoryManager repositoryManager, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository = getRepository(repositoryManager);
		// A UUID lookup goes through getWorkspaceHandle, which can throw for a malformed UUID
		// before any server call is made.
		if (workspaceId != null) {
			return fetchWorkspace(teamRepository, getWorkspaceHandle(), monitor);
		} else { 
			return fetchWorkspace(teamRepository, workspaceName, monitor);
		}
	}

	private ITeamRepository getRepository(RepositoryManager repositoryManager) throws TeamRepositoryException {
		return repositoryManager.getRepository(repositoryUri, true);
	}

	private IWorkspace fetchWorkspace(ITeamRepository teamRepository, String name,
			IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspace ws = SourceControlUtility.getWorkspace(teamRepository, name, monitor);
		// A null result from the name lookup becomes a TeamBuildException that names the missing
		// workspace.
		if (ws == null) {
			throw new TeamBuildException(NLS.bind(ScmMessages.BuildWorkspaceDescriptor_WORKSPACE_WITH_NAME_NOT_FOUND, name));
		}

		return ws;
	}

	private IWorkspace fetchWorkspace(ITeamRepository teamRepository, IWorkspaceHandle workspaceHandle,
			IProgressMonitor monitor) throws TeamRepositoryException, TeamBuildException {
		IItem item;
		try {
			// Not-found and permission errors are rewrapped with localized messages, and the
			// permission message includes the user id; any other TeamRepositoryException
			// propagates unchanged.
			item = teamRepository.itemManager().fetchCompleteItem(workspaceHandle, 1, monitor);
		} catch (ItemNotFoundException exception) {
			throw new TeamBuildException(NLS.bind(ScmMessages.BuildWorkspaceDescriptor_WORKSPACE_WITH_UUID_NOT_FOUND, workspaceId), exception);
		} catch (PermissionDeniedException e) {
		    throw new TeamBuildException(NLS.bind(ScmMessages.BuildWorkspaceDescriptor_USER_LACKS_READ_ACCESS, teamRepository.getUserId(), workspaceId));
		}
		// The UUID may belong to an item of another type, so the error message reports the actual
		// type's name.
		if (!(item instanceof IWorkspaceHandle)) {
			throw new TeamBuildException(NLS.bind(ScmMessages.BuildWorkspaceDescriptor_ITEM_NOT_A_WORKSPACE,
					workspaceId, item.getItemType().getName()));
		}

		return (IWorkspace)item;
	}

	public IWorkspaceHandle getWorkspaceHandle() throws TeamBuildException {
		if (workspace != null) {
			return workspace;
		} else if (workspaceId != null) {
			try {
				UUID workspaceUuid = UUID.valueOf(workspaceId);
				return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(workspaceUuid, null);
			} catch (IllegalArgumentException exception) {
				// UUID.valueOf rejects a malformed string with IllegalArgumentException, which is
				// reported here as an invalid-UUID build error.
				throw new TeamBuildException(NLS.bind(ScmMessages.BuildWorkspaceDescriptor_UUID_INVALID, workspaceId), exception);
			}
		}
		// Reached only for a name-only descriptor whose workspace has not been fetched yet.
		throw new IllegalStateException("getWorkpace must be called for descriptors created using a name"); //$NON-NLS-1$
	}

	public IWorkspaceConnection getConnection(RepositoryManager manager, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress is split into one unit for the workspace lookup, one for opening the connection
		// and, only when refresh is true, a third for the refresh; for example, refresh=true gives
		// 3 units, one per step.
		SubMonitor progress = SubMonitor.convert(monitor, refresh ? 3 : 2);
		IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(getRepository(manager)).getWorkspaceConnection(
				getWorkspace(manager, progress.newChild(1)), progress.newChild(1));
		if (refresh) {
			workspaceConnection.refresh(progress.newChild(1));
		}
		return workspaceConnection;
	}
}
