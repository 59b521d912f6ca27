package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.SubMonitor;

/**
 * This class supports the ability to query components and sub-folder and
 * component members.
 */
public class PackagingComponent {

	private final IDebugger dbg;

	private final String simpleName;

	private final ITeamRepository repository;

	private final IWorkspaceConnection wsConnection;

	private final SubMonitor monitor;

	/**
	 * An existing configuration element. List of SMP/E content to exclude. null
	 * means all is included.
	 */
	private final List<String> exclude;

	/**
	 * An existing configuration element. List of SMP/E content to include. null
	 * means all is included.
	 */
	private final List<String> include;

	/**
	 * An existing configuration element. List of SMP/E content, by project, to
	 * exclude. null means all is included.
	 */
	private final Map<String, List<String>> excludeProject;

	/**
	 * An existing configuration element. List of SMP/E content, by project, to
	 * include. null means all is included.
	 */
	private final Map<String, List<String>> includeProject;

	/**
	 * SCM components that scope what SMP/E members may be built.
	 * 
	 */
	private final List<IComponent> componentList = new ArrayList<IComponent>();

	/**
	 * SCM package SMP/E files to be packaged.
	 * 
	 */
	private final List<IVersionable> fileList = new ArrayList<IVersionable>(32768);

	/**
	 * SCM components that scope what SMP/E members may be built, by component
	 * UUID.
	 * 
	 */
	private final Map<String, IComponent> componentMap = new HashMap<String, IComponent>();

	/**
	 * SCM package SMP/E few sub-folders to be packaged, by sub-folder UUID.
	 * <p>
	 * <b>Note:</b> We know what we started with, thus based on relationship
	 * hierarchy and underlying sub-folders we can determine the SCM components
	 * from which the members were obtained.
	 * </p>
	 * 
	 */
	private final Map<String, IVersionable> folderMap = new HashMap<String, IVersionable>(2048);

	/**
	 * SCM package SMP/E few sub-folders to be packaged, separated by their
	 * component UUID.
	 * <p>
	 * <b>Note:</b> Our first relationship lookup is the component. In this
	 * method we create a Map of components for easy relationship by downstream
	 * methods.
	 * </p>
	 * <p>
	 * This structure is not memory optimized.
	 * </p>
	 * 
	 */
	private final Map<String, Map<String, IVersionable>> componentFolderMap = new HashMap<String, Map<String, IVersionable>>();

	/**
	 * Constructor
	 * 
	 * @param repository
	 *            An existing repository.
	 * @param wsConnection
	 *            An existing workspace connection.
	 * @param exclude
	 *            A list of strings to exclude
	 * @param include
	 *            A list of strings to include
	 * @param excludeProject
	 *            A list of strings to exclude, by project
	 * @param includeProject
	 *            A list of strings to include, by project
	 * @param monitor
	 *            An existing monitor.
	 * @param dbg
	 *            An existing debugger.
	 */
	public PackagingComponent(ITeamRepository repository, IWorkspaceConnection wsConnection, List<String> exclude, List<String> include,
			Map<String, List<String>> excludeProject, Map<String, List<String>> includeProject, SubMonitor monitor, IDebugger dbg) {

		this.repository = repository;
		this.wsConnection = wsConnection;
		this.exclude = exclude;
		this.include = include;
		this.excludeProject = excludeProject;
		this.includeProject = includeProject;
		this.monitor = monitor;
		this.dbg = dbg;

		simpleName = getClass().getSimpleName();

		if (dbg.isFlow()) {
			Debug.setup(dbg, simpleName);
		}
	}

	/**
	 * Create component list.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void createComponentList() throws TeamRepositoryException {
		String method = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, method);
		}

		List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(
				SCMComponent.getComponentByWorkspace(repository, wsConnection, dbg));

		// This local list shadows the componentList field. The field is only replaced at the end,
		// so returning early on cancel leaves the field and componentMap as they were before this
		// call.
		List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repository, comHandleList,
				monitor.newChild(1), dbg));

		// A cancel returns without the leave trace, so flow tracing shows an enter with no
		// matching leave.
		if (monitor.isCanceled()) {
			return;
		}

		// A component whose name is in exclude is dropped, unless excludeProject also has an entry
		// under that name. In that case it is kept, because createVersionableList later excludes
		// only that project's content rather than the whole component. For example, exclude=[A]
		// with excludeProject={A:[...]} keeps A.
		if (Verification.isNonEmpty(exclude)) {
			List<IComponent> tempComponentList = new ArrayList<IComponent>();

			// Remove items from the list based on exclude.
			for (IComponent component : componentList) {
				if (exclude.contains(component.getName())) {
					if (excludeProjectContains(component)) {
						// A component that is both excluded and excluded by
						// project of
						// content should not just be excluded, it should be
						// included.
					} else {
						continue;
					}
				}
				tempComponentList.add(component);
			}

			componentList.clear();
			componentList.addAll(tempComponentList);
		}

		// The include filter runs after the exclude filter, and keeps only names listed in
		// include. It does not consult includeProject, so a component named only in includeProject
		// is dropped whenever include is non-empty. An empty include keeps everything that
		// survived the exclude filter.
		if (Verification.isNonEmpty(include)) {
			List<IComponent> tempComponentList = new ArrayList<IComponent>();

			// Remove items from the list based on include.
			for (IComponent component : componentList) {
				if (include.contains(component.getName())) {
					tempComponentList.add(component);
				}
			}

			componentList.clear();
			componentList.addAll(tempComponentList);
		}

		// The field is cleared and refilled rather than reassigned, because it is final and
		// callers may hold the list returned by getComponentList.
		this.componentList.clear();
		this.componentList.addAll(componentList);

		// Keyed by component UUID, the same key that createVersionableList uses for versionableMap
		// and componentFolderMap.
		for (IComponent component : componentList) {
			componentMap.put(getUuid(component), component);
		}

		if (dbg.isDebug()) {
			Debug.debug(dbg, simpleName, method, "Component", LogString.valueOf(componentList));
		}
		if (dbg.isItems()) {
			for (IComponent component : componentList) {
				Debug.items(dbg, simpleName, method, "Component", component.getName());
			}
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, method);
		}
	}

	/**
	 * Create component list based on an existing list.
	 * 
	 * @param componentList
	 *            An existing component list.
	 * @throws TeamRepositoryException
	 */
	public void createComponentPartialList(List<IComponent> componentList) throws TeamRepositoryException {
		String method = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, method);
		}

		// The caller's elements are copied into the field, so later changes to the caller's list
		// are not seen here.
		this.componentList.clear();
		this.componentList.addAll(componentList);

		for (IComponent component : componentList) {
			componentMap.put(getUuid(component), component);
		}

		if (dbg.isDebug()) {
			Debug.debug(dbg, simpleName, method, "Component", LogString.valueOf(componentList));
		}
		if (dbg.isItems()) {
			for (IComponent component : componentList) {
				Debug.items(dbg, simpleName, method, "Component", component.getName());
			}
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, method);
		}
	}

	/**
	 * Create SMP/E versionable list. This is a list of file and sub-folders
	 * presumed to be SMS/E packageable from the repository.
	 * <p>
	 * <b>Note:</b> The total work assigned to this method should be split
	 * between the number of components with which we begin.
	 * </p>
	 * 
	 * @param task
	 *            The name of a sub-task.
	 * @param work
	 *            The total work for all components.
	 * @throws TeamRepositoryException
	 */
	public void createVersionableList(String task, int work) throws TeamRepositoryException {
		String method = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, method);
		}

		Map<String, List<IVersionable>> versionableMap = new HashMap<String, List<IVersionable>>(componentList.size());

		// Work is split evenly with integer division, and any remainder is never handed to a child
		// monitor. For example, work=100 over 3 components gives 33 each, leaving 1 unused. An
		// empty component list gives 0, which avoids division by zero.
		final int componentWork = componentList.isEmpty() ? 0 : (work / componentList.size());

		for (IComponent component : componentList) {
			// task is used as a bind pattern, and the component name fills its first argument.
			monitor.subTask(NLS.bind(task, component.getName()));

			// The project-scoped content query is used when either project map names this
			// component. Each filter list is passed only when its map is non-empty, otherwise
			// null. If the map is non-empty but lacks this component, get also yields null.
			if ((excludeProjectContains(component) || includeProjectContains(component))) {
				versionableMap.put(getUuid(component), SCMComponent.getComponentContent(repository, wsConnection, component,
						excludeProject() ? excludeProject.get(component.getName()) : null,
						includeProject() ? includeProject.get(component.getName()) : null, monitor.newChild(componentWork), dbg));

			} else {
				versionableMap.put(getUuid(component), SCMComponent.getComponentContent(repository, wsConnection, component,
						monitor.newChild(componentWork), dbg));
			}

			// Cancel is checked after each component. Returning here happens before any results
			// reach fileList, folderMap or componentFolderMap.
			if (monitor.isCanceled()) {
				return;
			}
		}

		// Anything that is not an IFileItem is treated as a folder. It is recorded twice: once in
		// folderMap across all components, and once in componentFolderMap under its component's
		// UUID. Files go only to the flat fileList, with no record of their component.
		for (String key : versionableMap.keySet()) {
			// Each component gets a fresh folder map, replacing any folder map stored under the
			// same UUID by an earlier call.
			componentFolderMap.put(key, new HashMap<String, IVersionable>());
			for (IVersionable versionable : versionableMap.get(key)) {
				if (versionable instanceof IFileItem) {
					fileList.add(versionable);
				} else {
					folderMap.put(getUuid(versionable), versionable);
					componentFolderMap.get(key).put(getUuid(versionable), versionable);
				}
			}
		}

		if (dbg.isDebug()) {
			Debug.debug(dbg, simpleName, method, "PkgFolder", LogString.valueOf(folderMap));
		}
		if (dbg.isItems()) {
			for (IVersionable versionable : folderMap.values()) {
				Debug.items(dbg, simpleName, method, "PkgFolder", versionable.getName());
			}
		}
		if (dbg.isDebug()) {
			Debug.debug(dbg, simpleName, method, "PkgFile", LogString.valueOf(fileList));
		}
		if (dbg.isItems()) {
			for (IVersionable versionable : fileList) {
				Debug.items(dbg, simpleName, method, "PkgFile", versionable.getName());
			}
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, method);
		}
	}

	/**
	 * Create SMP/E versionable list. This is a list of file and sub-folders
	 * presumed to be SMS/E packageable from the repository based an existing
	 * folder map and file list.
	 * 
	 * @param folderMap
	 *            An existing folder map.
	 * @param fileList
	 *            An existing file list.
	 * @throws TeamRepositoryException
	 */
	public void createVersionablePartialList(Map<String, IVersionable> folderMap, List<IVersionable> fileList)
			throws TeamRepositoryException {
		String method = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, method);
		}

		// Only folderMap and fileList are replaced here. componentFolderMap is not rebuilt, so it
		// keeps whatever createVersionableList last stored.
		this.folderMap.clear();
		this.folderMap.putAll(folderMap);
		this.fileList.clear();
		this.fileList.addAll(fileList);

		if (dbg.isDebug()) {
			Debug.debug(dbg, simpleName, method, "PkgFolder", LogString.valueOf(folderMap));
		}
		if (dbg.isItems()) {
			for (IVersionable versionable : folderMap.values()) {
				Debug.items(dbg, simpleName, method, "PkgFolder", versionable.getName());
			}
		}
		if (dbg.isDebug()) {
			Debug.debug(dbg, simpleName, method, "PkgFile", LogString.valueOf(fileList));
		}
		if (dbg.isItems()) {
			for (IVersionable versionable : fileList) {
				Debug.items(dbg, simpleName, method, "PkgFile", versionable.getName());
			}
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, method);
		}
	}

	/**
	 * Has projects to exclude
	 * 
	 * @return True when we have to project to exclude
	 */
	private final boolean excludeProject() {
		return Verification.isNonEmpty(excludeProject);
	}

	/**
	 * Has this component in the list of components to exclude.
	 * 
	 * @param component
	 *            Component handle to process
	 * @return True when the component has project content to exclude
	 */
	private final boolean excludeProjectContains(IComponent component) {
		// Lookup is by component name, not UUID, matching how exclude and include are matched in
		// createComponentList.
		if (Verification.isNonEmpty(excludeProject) && excludeProject.containsKey(component.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Has projects to include
	 * 
	 * @return True when we have to project to include
	 */
	private final boolean includeProject() {
		return Verification.isNonEmpty(includeProject);
	}

	/**
	 * Has this component in the list of components to include.
	 * 
	 * @param component
	 *            Component handle to process
	 * @return True when the component has to be included
	 */
	private final boolean includeProjectContains(IComponent component) {
		// Lookup is by component name, not UUID, matching how exclude and include are matched in
		// createComponentList.
		if (Verification.isNonEmpty(includeProject) && includeProject.containsKey(component.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Get component-folder map.
	 * <p>
	 * It is expected that this Map will be iterated to query folder members.
	 * </p>
	 * 
	 * @return Map of components containing folders in the format
	 *         Map&lt;Key,Map&lt;Key,Folder&gt;&gt;.
	 */
	public final Map<String, Map<String, IVersionable>> getComponentFolderMap() {
		// Returns the live map. Changes by the caller alter this object's state.
		return componentFolderMap;
	}

	/**
	 * Get component list.
	 * <p>
	 * It is expected that this List will be iterated to query sub-folders.
	 * </p>
	 * 
	 * @return List of components.
	 */
	public final List<IComponent> getComponentList() {
		return componentList;
	}

	/**
	 * Get component map.
	 * <p>
	 * It is expected that this Map will be iterated to query folder members.
	 * </p>
	 * 
	 * @return Map of components.
	 */
	public final Map<String, IComponent> getComponentMap() {
		return componentMap;
	}

	/**
	 * Get file list.
	 * 
	 * @return List of files.
	 */
	public final List<IVersionable> getFileList() {
		return fileList;
	}

	/**
	 * Get folder map.
	 * <p>
	 * It is expected that this Map will be iterated to query folder members.
	 * </p>
	 * 
	 * @return Map of folders.
	 */
	public final Map<String, IVersionable> getFolderMap() {
		return folderMap;
	}

	/**
	 * Get a UUID.
	 * 
	 * @param itemHandle
	 *            Item handle to process
	 * @return String value UUID value
	 */
	private final String getUuid(IItemHandle itemHandle) {
		// The string UUID is the key used by every map in this class.
		return itemHandle.getItemId().getUuidValue();
	}
}
