package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers for the lookup and creation of source control components on a repository:
 * the components of a workspace or stream, of a process area, or of a given name.
 */
public class SCMComponent {
	/**
	 * The simple class name is the tag passed to every Debug call in this class.
	 */
	private static final String className = SCMComponent.class.getSimpleName();

	/**
	 * Create a new component owned by a process area.
	 * 
	 * @param repository
	 *        the repository details
	 * @param processArea
	 *        the process area that owns the new component
	 * @param componentName
	 *        the name for the new component
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the new component
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IComponent createComponent(ITeamRepository repository, IProcessAreaHandle processArea,
			String componentName, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, className, new MethodName(){}.getName(), componentName);
		}

		IComponent result = SCMWorkspace.getWorkspaceManager(repository).createComponent(componentName, processArea, monitor);

		if (dbg.isDebug()) {
			Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
		}

		return result;
	}

	/**
	 * Get the handles of the components of a workspace or stream.
	 * 
	 * @param repository
	 *        the repository details
	 * @param workspaceConnection
	 *        the connection to the workspace or stream
	 * @param dbg
	 *        the debugger to record activity
	 * @return the handles of the components in the workspace or stream
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	@SuppressWarnings("unchecked")
	public static List<IComponentHandle> getComponentByWorkspace(ITeamRepository repository,
			IWorkspaceConnection workspaceConnection, IDebugger dbg) throws TeamRepositoryException {
		List<IComponentHandle> result = new ArrayList<IComponentHandle>(workspaceConnection.getComponents());

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * Get the component details for a list of component handles.
	 * 
	 * @param repository
	 *        the repository details
	 * @param componentHandles
	 *        the handles of the components
	 * @param dbg
	 *        the debugger to record activity
	 * @return the components, in the order of the handles
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static List<IComponent> getComponentList(ITeamRepository repository, List<IComponentHandle> componentHandles,
			IDebugger dbg) throws TeamRepositoryException {
		return getComponentList(repository, componentHandles, null, dbg);
	}

	/**
	 * Get the component details for a list of component handles.
	 * 
	 * @param repository
	 *        the repository details
	 * @param componentHandles
	 *        the handles of the components
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the components, in the order of the handles
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static List<IComponent> getComponentList(ITeamRepository repository, List<IComponentHandle> componentHandles,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		return getComponents(repository, (List<?>) componentHandles, monitor, dbg);
	}

	/**
	 * Get the component details for a list of component handles (such as the component scopes of a
	 * flow entry).
	 * 
	 * @param repository
	 *        the repository details
	 * @param componentHandles
	 *        the handles of the components
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the components, in the order of the handles; an empty list for a null or empty list
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	@SuppressWarnings("unchecked")
	public static List<IComponent> getComponents(ITeamRepository repository, List<?> componentHandles,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		List<IComponent> result = new ArrayList<IComponent>();

		if (componentHandles != null && componentHandles.size() > 0) {
			result.addAll(repository.itemManager().fetchCompleteItems(componentHandles, 0, monitor));
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * Get the components owned by a process area.
	 * 
	 * @param repository
	 *        the repository details
	 * @param processArea
	 *        the process area that owns the components
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the components owned by the process area
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static List<IComponent> getComponents(ITeamRepository repository, IProcessAreaHandle processArea,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, className, new MethodName(){}.getName(), LogString.valueOf(processArea));
		}

		IComponentSearchCriteria searchCriteria = IComponentSearchCriteria.FACTORY.newInstance();
		searchCriteria.getFilterByOwnerOptional().add(processArea);

		List<IComponentHandle> componentHandles = SCMWorkspace.getWorkspaceManager(repository).findComponents(searchCriteria,
				Integer.MAX_VALUE, monitor);

		List<IComponent> result = getComponents(repository, componentHandles, monitor, dbg);

		if (dbg.isDebug()) {
			Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
		}

		return result;
	}

	/**
	 * Get the handle of the component with the given name.
	 * 
	 * @param repository
	 *        the repository details
	 * @param componentName
	 *        the name of the component
	 * @param monitor
	 *        the progress monitor to use (<code>null</code> if one isn't available)
	 * @param dbg
	 *        the debugger to record activity
	 * @return the handle of the component, or <code>null</code> if no component or more than one
	 *         has the name
	 * @throws TeamRepositoryException
	 *         an error occurred accessing the server
	 */
	public static IComponentHandle getComponentHandle(ITeamRepository repository, String componentName,
			IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, className, new MethodName(){}.getName(), componentName);
		}

		IComponentHandle result = null;

		IComponentSearchCriteria searchCriteria = IComponentSearchCriteria.FACTORY.newInstance();
		searchCriteria.setExactName(componentName);

		// Two results are enough to tell a unique name from an ambiguous one.
		List<IComponentHandle> found = SCMWorkspace.getWorkspaceManager(repository).findComponents(searchCriteria, 2, monitor);
		if (found.size() == 1) {
			result = found.get(0);
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
		}

		return result;
	}
}
