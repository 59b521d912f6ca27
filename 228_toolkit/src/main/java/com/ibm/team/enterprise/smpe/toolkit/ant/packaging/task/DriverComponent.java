/*
 * Selects which SCM components of the build task's workspace the packaging driver processes, and
 * records them on the task. setComponentList reads the repository, monitor, workspace connection
 * and include/exclude name lists from the task. It filters the workspace components, stores the
 * surviving components and handles, then stores a map of packaging folders for each surviving
 * handle. setPartialComponentList skips the lookup and filtering and stores collections the caller
 * has already built.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class that contains SCM Component logic
 */
public class DriverComponent {

	private final IDebugger dbg;
	private final String simpleName;
	private final AbstractDriverTask task;

	/**
	 * Debug setup runs only when debug is on; the class name tags every later log line from this
	 * class.
	 */
	protected DriverComponent(AbstractDriverTask task, IDebugger dbg) {
		this.task = task;
		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}

	/**
	 * Set component and component handle lists and Map of folders by component handle
	 * 
	 * @throws TeamRepositoryException
	 */
	protected void setComponentList() throws TeamRepositoryException {

		// The anonymous MethodName subclass supplies this method's name, used here only to tag
		// trace and item log lines.
		String method = new MethodName() {
		}.getName();

		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, method);
		}

		List<IComponent> componentList = new ArrayList<>();
		List<IComponentHandle> comHandleList = new ArrayList<>();
		Map<IComponentHandle, List<IVersionable>> folderMap = new HashMap<>();
		ArrayList<String> exclude = task.getExclude();
		// An empty exclude or include list turns that filter off.
		ArrayList<String> include = task.getInclude();

		ITeamRepository repo = task.getRepository();
		IProgressMonitor monitor = task.getMonitor();
		IWorkspaceConnection wsConnection = task.getWorkspaceConnection();

		// Get Components
		comHandleList = new ArrayList<>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
		// The filters below pair entry i of this list with entry i of comHandleList, so the two
		// lists must stay in the same order.
		componentList = new ArrayList<>(SCMComponent.getComponentList(repo, comHandleList, monitor, dbg));

		// Screen out excluded Components
		if (exclude.size() > 0) {
			List<IComponent> tempComponentList = new ArrayList<>();
			List<IComponentHandle> tempComHandleList = new ArrayList<>();
			// Both lists are rebuilt together so their indices stay paired. Exclusion runs before
			// inclusion, so a name in both lists is dropped: with components A, B, C, exclude [B]
			// and include [B, C], this pass keeps A and C and the next keeps only C.
			for (int i = 0; i < componentList.size(); i++) {
				if (!exclude.contains(componentList.get(i).getName())) {
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}
			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}

		// Screen out non-included Components
		if (include.size() > 0) {
			List<IComponent> tempComponentList = new ArrayList<>();
			List<IComponentHandle> tempComHandleList = new ArrayList<>();
			for (int i = 0; i < componentList.size(); i++) {
				// Matching is by exact component name.
				if (include.contains(componentList.get(i).getName())) {
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}
			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}

		// Log Components
		if (dbg.isItems()) {
			for (IComponent component : componentList) {
				Debug.items(dbg, simpleName, method, "Component", component.getName());
			}
		}

		// Save Components
		task.setComponentList(componentList);
		task.setComHandleList(comHandleList);

		// Gather packaging folders for each Component handle
		for (IComponentHandle componentHandle : comHandleList) {
			// Folders are looked up only for handles that passed both filters, with one lookup per
			// handle.
			folderMap.put(componentHandle, SCMComponent.getComponentFolders(repo, wsConnection, componentHandle, monitor, dbg));
		}

		// Log packaging folders
		if (dbg.isItems()) {
			// The map is a HashMap, so folders are logged in no fixed component order.
			for (IComponentHandle componentHandle : folderMap.keySet()) {
				for (IVersionable versionable : folderMap.get(componentHandle)) {
					Debug.items(dbg, simpleName, method, "PkgFolder", versionable.getName());
				}
			}
		}

		// Store packaging folders
		task.setFolderMap(folderMap);

		// This leave trace pairs with the enter trace at the top and is skipped if a repository
		// call throws.
		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, method);
		}
	}

	/**
	 * Set partial component list from the given component, component handle and folder collections
	 * 
	 * @param componentList - List<IComponent>
	 * @param comHandleList - List<IComponentHandle>
	 * @param folderMap     - Map<IComponentHandle, List<IVersionable>>
	 * @throws TeamRepositoryException
	 */
	protected void setPartialComponentList(List<IComponent> componentList, List<IComponentHandle> comHandleList,
			Map<IComponentHandle, List<IVersionable>> folderMap) throws TeamRepositoryException {

		String method = new MethodName() {
		}.getName();

		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, method);
		}

		// Log components
		if (dbg.isItems()) {
			for (IComponent component : componentList) {
				Debug.items(dbg, simpleName, method, "Component", component.getName());
			}
		}

		// Store Components
		task.setComponentList(componentList);
		// The caller's collections are stored as given, with no include/exclude screening, so the
		// lists must already be aligned by index and folderMap keyed by these handles.
		task.setComHandleList(comHandleList);

		// Log packaging folders
		if (dbg.isItems()) {
			for (IComponentHandle componentHandle : folderMap.keySet()) {
				for (IVersionable versionable : folderMap.get(componentHandle)) {
					Debug.items(dbg, simpleName, method, "PkgFolder", versionable.getName());
				}
			}
		}

		// Save packaging folders
		task.setFolderMap(folderMap);

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, method);
		}
	}

}
