package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.extensions.client.debug.DebuggerClient;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers for the lookup, creation, deletion and connection of repository workspaces (not
 * streams: see SCMStream) on a repository. A workspace given by a string together with a
 * repository is looked up by its name; the find methods and the name lookups return null for a
 * name that no workspace or more than one workspace has. A workspace given by a string without a
 * repository, or through the ...ByUUID methods, is given by its UUID.
 */
public class SCMWorkspace {
	/**
	 * The simple class name is the tag passed to every Debug call in this class.
	 */
	private static final String className = SCMWorkspace.class.getSimpleName();

	/**
	 * The search kind that finds repository workspaces only (see {@link IWorkspaceSearchCriteria#setKind(int)}).
	 */
	private static final int WORKSPACES = 2;

	/**
	 * The workspace manager of the repository: the client library that the repository hands out
	 * for {@link IWorkspaceManager}. The other helpers of this package use it too.
	 */
	static IWorkspaceManager getWorkspaceManager(ITeamRepository repository) {
		return (IWorkspaceManager) repository.getClientLibrary(IWorkspaceManager.class);
	}

	/**
	 * Create a new workspace owned by the user logged in to the repository.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceName
	 *        the name for the new workspace
	 * @param workspaceDescription
	 *        the description for the new workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the workspace connection for the new workspace
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceConnection createWorkspace(ITeamRepository repository, String workspaceName,
			String workspaceDescription, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, className, new MethodName(){}.getName(), workspaceName);
		}

		IWorkspaceConnection result = getWorkspaceManager(repository).createWorkspace(
				repository.loggedInContributor(), workspaceName, workspaceDescription, monitor);

		if (dbg.isDebug()) {
			Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Delete a workspace.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceHandle
	 *        the workspace to delete
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static void deleteWorkspace(ITeamRepository repository, IWorkspaceHandle workspaceHandle,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandle));
		}

		getWorkspaceManager(repository).deleteWorkspace(workspaceHandle, monitor);

		if (dbg.isDebug()) {
			Debug.leave(dbg, className, new MethodName(){}.getName());
		}
	}

	/**
	 * Find the workspace with the given name.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceName
	 *        the name of the workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the handle of the workspace, or <code>null</code> if no workspace or more than one has
	 *         the name
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceHandle findWorkspaceHandleByName(ITeamRepository repository, String workspaceName,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		return findWorkspaceHandle(repository, workspaceName, null, monitor, dbg);
	}

	/**
	 * Find the workspace with the given name and owner.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceName
	 *        the name of the workspace
	 * @param workspaceOwner
	 *        the owner of the workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the handle of the workspace, or <code>null</code> if no workspace or more than one has
	 *         the name and owner
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceHandle findWorkspaceHandleByNameAndOwner(ITeamRepository repository, String workspaceName,
			String workspaceOwner, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		return findWorkspaceHandle(repository, workspaceName, workspaceOwner, monitor, dbg);
	}

	/**
	 * Find the workspace with the given name, for callers that cannot handle a repository error
	 * (such as the lookups of the build cache): an error accessing the server is written to the
	 * error log of the client debugger and gives <code>null</code>, as a missing name does.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceName
	 *        the name of the workspace
	 * @return the handle of the workspace, or <code>null</code> if no workspace or more than one has
	 *         the name, or the server could not be asked
	 */
	public static IWorkspaceHandle findWorkspaceHandleViaName(ITeamRepository repository, String workspaceName) {
		IDebugger dbg = new DebuggerClient();
		try {
			return findWorkspaceHandleByName(repository, workspaceName, null, dbg);
		} catch (TeamRepositoryException e) {
			Debug.error(dbg, e, className, new MethodName(){}.getName(), workspaceName);
			return null;
		}
	}

	/**
	 * Searches the workspaces by exact name (and owner, when one is given). At most two results are
	 * fetched: one means the workspace is found, none or two mean it isn't (missing or ambiguous).
	 */
	private static IWorkspaceHandle findWorkspaceHandle(ITeamRepository repository, String workspaceName,
			String workspaceOwner, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, className, new MethodName(){}.getName(), workspaceName, workspaceOwner);
		}

		IWorkspaceHandle result = null;

		IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(WORKSPACES);
		searchCriteria.setExactName(workspaceName);
		if (workspaceOwner != null) {
			searchCriteria.setExactOwnerName(workspaceOwner);
		}

		List<IWorkspaceHandle> found = getWorkspaceManager(repository).findWorkspaces(searchCriteria, 2, monitor);

		if (found.size() == 1) {
			result = found.get(0);
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get the workspace details for the given workspace handle.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceHandle
	 *        the handle of the workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the workspace details
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspace getWorkspace(ITeamRepository repository, IWorkspaceHandle workspaceHandle,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IWorkspace workspace = (IWorkspace) repository.itemManager().fetchCompleteItem(workspaceHandle, 0, monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspace));
		}

		return workspace;
	}

	/**
	 * Get the workspace details for the workspace with the given name.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceName
	 *        the name of the workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the workspace details, or <code>null</code> if no workspace or more than one has the
	 *         name
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspace getWorkspace(ITeamRepository repository, String workspaceName,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IWorkspace workspace = null;

		IWorkspaceHandle workspaceHandle = findWorkspaceHandleByName(repository, workspaceName, monitor, dbg);
		if (workspaceHandle != null) {
			workspace = getWorkspace(repository, workspaceHandle, monitor, dbg);
		}

		return workspace;
	}

	/**
	 * Get the workspace details for a list of workspaces, given either by their names (strings) or
	 * by their handles. The kind of the list is taken from its first element.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceList
	 *        the names or the handles of the workspaces
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the workspace details; a name that no single workspace has gives no entry
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	@SuppressWarnings("unchecked")
	public static List<IWorkspace> getWorkspaces(ITeamRepository repository, List<?> workspaceList,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		List<IWorkspace> workspaces = new ArrayList<IWorkspace>();

		if (workspaceList != null && workspaceList.size() > 0) {
			List<IWorkspaceHandle> workspaceHandles = null;
			if (workspaceList.get(0) instanceof String) {
				workspaceHandles = getWorkspaceHandles(repository, (List<String>) workspaceList, monitor, dbg);
			} else if (workspaceList.get(0) instanceof IWorkspaceHandle) {
				workspaceHandles = (List<IWorkspaceHandle>) workspaceList;
			}
			if (workspaceHandles != null && workspaceHandles.size() > 0) {
				workspaces.addAll(repository.itemManager().fetchCompleteItems(workspaceHandles, 0, monitor));
			}
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaces.size()));
		}

		return workspaces;
	}

	/**
	 * Get the handle of the workspace with the given UUID. The handle is made locally: nothing is
	 * fetched.
	 * 
	 * @param workspaceUuid
	 *        the UUID of the workspace
	 * @return the handle of the workspace
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceHandle getWorkspaceHandle(String workspaceUuid) throws TeamRepositoryException {
		return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUuid), null);
	}

	/**
	 * Get the handle of the workspace with the given name.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceName
	 *        the name of the workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the handle of the workspace, or <code>null</code> if no workspace or more than one has
	 *         the name
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceHandle getWorkspaceHandle(ITeamRepository repository, String workspaceName,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		return findWorkspaceHandleByName(repository, workspaceName, monitor, dbg);
	}

	/**
	 * Get the handles of the workspaces with the given names.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceNames
	 *        the names of the workspaces
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the handles of the workspaces, in the order of the names; a name that no single
	 *         workspace has gives no entry
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static List<IWorkspaceHandle> getWorkspaceHandles(ITeamRepository repository, List<String> workspaceNames,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		List<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>();

		if (workspaceNames != null) {
			for (String workspaceName : workspaceNames) {
				IWorkspaceHandle workspaceHandle = findWorkspaceHandleByName(repository, workspaceName, monitor, dbg);
				if (workspaceHandle != null) {
					workspaceHandles.add(workspaceHandle);
				}
			}
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandles.size()));
		}

		return workspaceHandles;
	}

	/**
	 * Get the name of a workspace. Only the name is fetched.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceHandle
	 *        the handle of the workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the name of the workspace
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static String getWorkspaceName(ITeamRepository repository, IWorkspaceHandle workspaceHandle,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		String result = null;

		IWorkspace workspace = (IWorkspace) repository.itemManager().fetchPartialItem(workspaceHandle, 0,
				Arrays.asList(new String[] { IWorkspace.NAME_PROPERTY }), monitor);
		if (workspace != null) {
			result = workspace.getName();
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get a connection to a workspace.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceHandle
	 *        the handle of the workspace
	 * @return the connection to the workspace
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceConnection getWorkspaceConnection(ITeamRepository repository,
			IWorkspaceHandle workspaceHandle) throws TeamRepositoryException {
		return getWorkspaceConnection(repository, workspaceHandle, null, new DebuggerClient());
	}

	/**
	 * Get a connection to a workspace.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceHandle
	 *        the handle of the workspace
	 * @param dbg
	 *        the debugger to record activity
	 * @return the connection to the workspace
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceConnection getWorkspaceConnection(ITeamRepository repository,
			IWorkspaceHandle workspaceHandle, IDebugger dbg) throws TeamRepositoryException {
		return getWorkspaceConnection(repository, workspaceHandle, null, dbg);
	}

	/**
	 * Get a connection to a workspace.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceHandle
	 *        the handle of the workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the connection to the workspace
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceConnection getWorkspaceConnection(ITeamRepository repository,
			IWorkspaceHandle workspaceHandle, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IWorkspaceConnection workspaceConnection = getWorkspaceManager(repository).getWorkspaceConnection(
				workspaceHandle, monitor);

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceConnection));
		}

		return workspaceConnection;
	}

	/**
	 * Get a connection to the workspace with the given UUID.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceUuid
	 *        the UUID of the workspace
	 * @param dbg
	 *        the debugger to record activity
	 * @return the connection to the workspace
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceConnection getWorkspaceConnectionByUUID(ITeamRepository repository, String workspaceUuid,
			IDebugger dbg) throws TeamRepositoryException {
		return getWorkspaceConnectionByUUID(repository, workspaceUuid, null, dbg);
	}

	/**
	 * Get a connection to the workspace with the given UUID.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceUuid
	 *        the UUID of the workspace
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the connection to the workspace
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IWorkspaceConnection getWorkspaceConnectionByUUID(ITeamRepository repository, String workspaceUuid,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		return getWorkspaceConnection(repository, getWorkspaceHandle(workspaceUuid), monitor, dbg);
	}
}
