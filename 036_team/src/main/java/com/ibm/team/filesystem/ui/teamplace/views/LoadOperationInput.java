package com.ibm.team.filesystem.ui.teamplace.views;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PreparedLoadHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IComponentizedAncestorList;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Input context for a load operation
 */
public class LoadOperationInput
{

	private ContributorPlaceWrapper workspaceWrapper;

	private IWorkspaceConnection workspace;
	private PreparedLoadHandler loadHandler;
	private ILoadOperation loadOp;
	/**
	 * Item ids of the components to load. Filled by a constructor or, when a wrapper is used, by
	 * initWorkspace.
	 */
	private Set<ItemId<IComponent>> components;

	private Set<SiloedItemId<IVersionable>> initialSelection;

	/**
	 * Root-level folders per component; built by initRoots.
	 */
	private Map<WorkspaceComponentWrapper, Collection<IFolderHandle>> childFoldersForRoots;
	private Map<UUID, WorkspaceComponentWrapper> componentWrappers;
	/**
	 * Per component, the .project reports that have at least 3 path pairs. Its being non-null
	 * means every map built by initProjects is ready.
	 */
	private Map<WorkspaceComponentWrapper, List<IAncestorReport>> dotProjectsMap;
	/**
	 * Per component, the .project reports that no shallower overlapping report lies above.
	 */
	private Map<WorkspaceComponentWrapper, Set<IAncestorReport>> outerDotProjectsMap;
	/**
	 * Maps each kept report to the folder that holds its .project file.
	 */
	private Map<IAncestorReport, IFolderHandle> projectFolders;
	/**
	 * Components whose outer project folder names clash with one in another component, or one in
	 * the same component.
	 */
	private Collection<WorkspaceComponentWrapper> projectExpansion;

	/**
	 * Constructs an input that uses a contributor place wrapper
	 * @param workspaceWrapper
	 */
	public LoadOperationInput(ContributorPlaceWrapper workspaceWrapper)
	{
		// Runs first so the handler and load operation exist before the wrapper is stored.
		this();
		this.workspaceWrapper = workspaceWrapper;
	}

	/**
	 * Creates an input for the given workspace, components and initial selection (may be null)
	 * @param workspace
	 * @param components
	 * @param initialSelection
	 */
	public LoadOperationInput(IWorkspaceConnection workspace, Collection<? extends IComponentHandle> components,
			Set<SiloedItemId<IVersionable>> initialSelection)
	{
		this();
		this.workspace = workspace;
		// Handles are reduced to item ids, so duplicate handles collapse into one entry.
		this.components = new HashSet<ItemId<IComponent>>();
		for (IComponentHandle handle : components)
		{
			ItemId<IComponent> component = ItemId.create(handle);
			this.components.add(component);
		}
		// May be null; that is the case hasInitialSelection reports as false.
		this.initialSelection = initialSelection;
	}

	/**
	 * Every input owns its own handler and a load operation bound to it, whichever public
	 * constructor is used.
	 */
	private LoadOperationInput()
	{
		loadHandler = new PreparedLoadHandler();
		loadOp = IEclipseFileSystemManager.instance.getLoadOperation(loadHandler);
	}

	

	/**
	 * Gets the repository if there is one (workspace might be null)
	 * @return a team repository
	 */
	public ITeamRepository getRepository()
	{
		if (workspaceWrapper != null)
		{
			return workspaceWrapper.getRepository();
		}
		// When no wrapper was given, workspace is set by the other constructor.
		return workspace.teamRepository();
	}
	
	/**
	 * Determines if the input has a workspace
	 * @return true if there is a workspace/stream
	 */
	private boolean hasWorkspace()
	{
		if (workspace != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Initializes our workspace and components from the wrapper if no workspace is set yet
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	private void initWorkspace(IProgressMonitor monitor) throws TeamRepositoryException
	{
		// The connection and components are fetched from the wrapper only on the first call. In
		// that case the component set is whatever the connection reports.
		if (!hasWorkspace()) {
			SubMonitor sub = SubMonitor.convert(monitor, Messages.LoadOperationInput_2, 100);
			IWorkspaceConnection c = workspaceWrapper.getWorkspaceConnection(sub);
			List<IComponentHandle> handles = c.getComponents();
			components = new HashSet<ItemId<IComponent>>();
			for (IComponentHandle handle : handles)
			{
				ItemId<IComponent> component = ItemId.create(handle);
				components.add(component);
			}
			workspace = c;
		}
	}

	private void initWrappers(IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (componentWrappers != null)
		{
			return;
		}

		SubMonitor sub = SubMonitor.convert(monitor, Messages.LoadComponentsAction_0, 100);
		// Workspace resolution gets 1 of the 100 ticks. setWorkRemaining then rescales what is
		// left to one tick per component.
		initWorkspace(sub.newChild(1));

		sub.setWorkRemaining(components.size());

		Map<UUID, WorkspaceComponentWrapper> wrappers = new HashMap<UUID, WorkspaceComponentWrapper>();

		for (ItemId<IComponent> component : components)
		{
			if (sub.isCanceled())
			{
				// Calls done on the caller's monitor, not on sub.
				monitor.done();
				return;
			}

			WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.constructFrom(
					WorkspaceNamespace.create(workspace, (IComponentHandle) component.toHandle()), sub.newChild(1));
			wrappers.put(component.getItemUUID(), wrapper);
		}
		// Assigned only after every wrapper is built. A cancel leaves the field null, so the next
		// call starts over.
		componentWrappers = wrappers;

		monitor.done();
	}

	/**
	 * Sees if project map is not yet initialized
	 * @return true if not yet initialized
	 */
	public boolean isProjectsNull()
	{
		if (dotProjectsMap == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Loads and indexes all projects (.project files) in the given repository workspace connection.
	 * 
	 * @param monitor Progress monitor to display download info
	 * @throws TeamRepositoryException 
	 */
	public void initProjects(IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (!isProjectsNull())
		{
			// already loaded
			return;
		}

		SubMonitor sub = SubMonitor.convert(monitor, Messages.LoadOperationInput_0, 100);
		// Shares the wrappers with initRoots; whichever method runs first builds them.
		initWrappers(sub.newChild(50));

		sub.setWorkRemaining(components.size());

		Map<WorkspaceComponentWrapper, List<IAncestorReport>> map = new HashMap<WorkspaceComponentWrapper, List<IAncestorReport>>();

		// one fetch for all components

		List<IComponentizedAncestorList> fetchAncestorsByName = workspace.configuration().fetchAncestorsByName(
				".project", sub.newChild(components.size())); //$NON-NLS-1$

		for (IComponentizedAncestorList componentizedAncestorList : fetchAncestorsByName)
		{
			// group the reports by component, as that is how they are fetched

			Collection<IAncestorReport> reports = componentizedAncestorList.getAncestorReports().values();

			// filter the reports to cull out any projects at the root of the component

			List<IAncestorReport> filteredReports = new ArrayList<IAncestorReport>();

			for (IAncestorReport report : reports)
			{
				// need at least three names/ids items in list
				// exclude dot projects at the root of a component - no project could be there
				int size = report.getNameItemPairs().size();
				// A report lists the name/item pairs from the component root down to the .project
				// file. Fewer than 2 pairs is logged and skipped. Exactly 2 means the .project
				// sits directly in the component root, and it is dropped without logging because
				// the root itself cannot be a project. Only 3 or more pairs are kept; for example,
				// [root, proj, .project] keeps proj as the project folder.
				if (size < 2)
				{
					// should be impossible to have an item path with fewer than 2
					// elements
					Exception e = new IllegalArgumentException(Messages.CheckoutSelectedAction_8);
					StatusUtil.log(FileSystemStatus.getStatusFor(e)); 
					continue;
				}
				if (size >= 3)
				{
					filteredReports.add(report);
				}
			}

			// Lists for components that have no wrapper are discarded.
			WorkspaceComponentWrapper wrapper = componentWrappers.get((componentizedAncestorList.getComponent()
					.getItemId()));
			if (wrapper != null)
			{
				map.put(wrapper, filteredReports);
			}

		}

		// now build projectFolders and inverseProjectFolders

		// a map from ancestor report to workspace component wrapper
		Map<IAncestorReport, WorkspaceComponentWrapper> inverseDotProjectsMap = new HashMap<IAncestorReport, WorkspaceComponentWrapper>();
		// this is used for finding overlapping dot projects
		Map<UUID, Object> inverseProjectFolders = new HashMap<UUID, Object>();
		// maps dot projects to project folders
		projectFolders = new HashMap<IAncestorReport, IFolderHandle>();
		// this is used for finding components that contain projects with the same name
		projectExpansion = new HashSet<WorkspaceComponentWrapper>();
		// this is used for finding overlapping dot projects
		outerDotProjectsMap = new HashMap<WorkspaceComponentWrapper, Set<IAncestorReport>>();

		for (Map.Entry<WorkspaceComponentWrapper, List<IAncestorReport>> entry : map.entrySet())
		{
			WorkspaceComponentWrapper component = entry.getKey();
			for (IAncestorReport report : entry.getValue())
			{
				List<INameItemPair> list = report.getNameItemPairs();
				// The second-to-last pair is the folder holding the .project file. This index is
				// only valid because every report here has at least 3 pairs.
				IFolderHandle folder = (IFolderHandle) list.get(list.size() - 2).getItem();
				projectFolders.put(report, folder);
				// This index is keyed by folder item id, so a folder that holds two reports keeps
				// only the last one put.
				inverseProjectFolders.put(folder.getItemId(), report);

				inverseDotProjectsMap.put(report, component);
			}
		}

		// now find the outermost projects of each component

		for (Map.Entry<WorkspaceComponentWrapper, List<IAncestorReport>> projectEntry : map.entrySet())
		{
			Map overlapMap = new HashMap<IAncestorReport, Set<IAncestorReport>>();
			WorkspaceComponentWrapper component = projectEntry.getKey();
			List<IAncestorReport> reports = projectEntry.getValue();

			// here we need to find overlapping dot projects

			for (IAncestorReport report : reports)
			{
				// Every report is seeded with an empty set, so each one is a key of overlapMap
				// even if buildOverlapSets adds nothing for it.
				overlapMap.put(report, new HashSet<IAncestorReport>());
			}

			for (IAncestorReport report : reports)
			{
				SelectFromRepoPart.buildOverlapSets(overlapMap, inverseProjectFolders, report, report);
			}

			// keeps the dot projects that no other overlapping dot project lies above

			Set<IAncestorReport> outerReports = new HashSet<IAncestorReport>();

			for (Map.Entry<IAncestorReport, Set<IAncestorReport>> entry : (Set<Map.Entry<IAncestorReport, Set<IAncestorReport>>>) overlapMap.entrySet())
			{
				IAncestorReport report = entry.getKey();
				int size = report.getNameItemPairs().size();
				Set<IAncestorReport> overlaps = entry.getValue();
				// A set of size 0 falls through to the loop below, finds nothing, and is also kept
				// as outermost.
				if (overlaps.size() == 1)
				{
					// assume just overlapped itself
					outerReports.add(report);
					continue;
				}
				boolean reportIsOutermost = true;
				for (IAncestorReport overlap : overlaps)
				{
					int overlapSize = overlap.getNameItemPairs().size();
					// Fewer pairs means higher in the tree. A report with 4 pairs that overlaps
					// one with 3 pairs is not outermost. Overlaps of equal depth do not exclude
					// each other.
					if (overlapSize < size)
					{
						// one of the dot projects it overlaps is further up the
						// tree, so "report" is not an
						// outer/terminal dot project
						reportIsOutermost = false;
						break;
					}
				}
				if (reportIsOutermost)
				{
					outerReports.add(report);
				}
			}

			outerDotProjectsMap.put(component, outerReports);
		}

		// now determine which projects have the same name and must be expanded
		
		Map<String, WorkspaceComponentWrapper> names = new HashMap<String, WorkspaceComponentWrapper>();
		for (Map.Entry<WorkspaceComponentWrapper, Set<IAncestorReport>> entry : outerDotProjectsMap.entrySet())
		{
			for (IAncestorReport report : entry.getValue())
			{
				// Only outer projects are compared by folder name. When a name repeats, both the
				// component seen first and the current one are marked for expansion. A repeat
				// inside one component marks that component once, because projectExpansion is a
				// set.
				String name = getProjectFolder(report).getName();
				WorkspaceComponentWrapper wrapper = names.get(name);
				if (wrapper != null)
				{
					projectExpansion.add(entry.getKey());
					projectExpansion.add(wrapper);
				}
				else
				{
					names.put(name, entry.getKey());
				}
			}
		}

		// Assigned last because isProjectsNull tests this field. If anything above throws, the
		// next call rebuilds all of the maps.
		dotProjectsMap = map;

		monitor.done();
	}

	/**
	 * Gets the namespace set context for this input for identifying sources
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public NamespaceSetId getNamespaceSet(IProgressMonitor monitor) throws TeamRepositoryException
	{
		initWorkspace(monitor);
		Set<ItemNamespace> namespaces = new HashSet<ItemNamespace>();
		for (ItemId<IComponent> component : components)
		{
			ItemNamespace namespace = WorkspaceNamespace.create(workspace, (IComponentHandle) component.toHandle());
			namespaces.add(namespace);
		}
		return NamespaceSetId.create(workspace.teamRepository(), namespaces);

	}

	/**
	 * Tests if the root folders for our components have been loaded yet
	 * @return true if they haven't
	 */
	public boolean isRootsNull()
	{
		if (childFoldersForRoots == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Initializes the root folders for our components.
	 * @param monitor
	 * @throws TeamRepositoryException 
	 */
	public void initRoots(IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (!isRootsNull())
		{
			// already inited
			return;
		}

		SubMonitor sub = SubMonitor.convert(monitor, Messages.LoadOperationInput_0, 100);
		initWrappers(sub.newChild(50));

		sub.setWorkRemaining(components.size());

		Map<WorkspaceComponentWrapper, Collection<IFolderHandle>> map = new HashMap<WorkspaceComponentWrapper, Collection<IFolderHandle>>();

		Map<UUID, Map<String, IVersionableHandle>> childEntriesForRoots = workspace.configuration()
				.childEntriesForRoots(sub.newChild(components.size()));

		for (Map.Entry<UUID, Map<String, IVersionableHandle>> entry : childEntriesForRoots.entrySet())
		{
			Map<String, IVersionableHandle> children = entry.getValue();
			Map<String, IFolderHandle> folders = new HashMap<String, IFolderHandle>();

			for (Map.Entry<String, IVersionableHandle> child : children.entrySet())
			{
				IVersionableHandle versionable = child.getValue();
				// Only folders are kept; files and other item types in the component root are
				// skipped.
				if (IFolder.ITEM_TYPE.equals(versionable.getItemType()))
				{
					IFolderHandle folder = (IFolderHandle) versionable;
					folders.put(child.getKey(), folder);
				}
			}
			// Roots of components that have no wrapper are discarded.
			WorkspaceComponentWrapper wrapper = componentWrappers.get(entry.getKey());
			if (wrapper != null)
			{
				// Children are keyed by name only while they are filtered; just the folder handles
				// are stored.
				map.put(wrapper, folders.values());
			}
		}
		childFoldersForRoots = map;
		monitor.done();
	}

	/**
	 * Gets the workspace whose load we're going to operate on 
	 * @return workspace connection
	 */
	public IWorkspaceConnection getWorkspaceConnection()
	{
		return workspace;
	}

	/**
	 * Gets our load handler operation
	 * @return prepared load handler
	 */
	public PreparedLoadHandler getLoadHandler()
	{
		return loadHandler;
	}

	/**
	 * Our load operation
	 * @return operation
	 */
	public ILoadOperation getLoadOperation()
	{
		return loadOp;
	}

	/**
	 * Convenience method for evaluating the load requests. The initial selection is then reset to the folders
	 * of the current load requests.
	 * 
	 * @param monitor Monitor for progress on the evaluation
	 * @throws FileSystemClientException
	 * @throws TeamRepositoryException
	 */
	public void evaluateLoadRequests(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException
	{
		loadOp.evaluateLoadRequests(monitor);
		// When initialSelection came from the constructor, clear() empties the caller's own set.
		// The set is stored by reference.
		if (initialSelection == null)
		{
			initialSelection = new HashSet<SiloedItemId<IVersionable>>();
		}
		else
		{
			initialSelection.clear();
		}
		Collection<ILoadRequest> loadRequests = loadOp.getLoadRequests();
		for (ILoadRequest request : loadRequests)
		{
			// After evaluation, the selection is exactly the folder and component of each current
			// load request.
			SiloedItemId<IVersionable> item = SiloedItemId.create(request.getFolderToLoad(), request.getComponent());
			initialSelection.add(item);
		}
	}

	/**
	 * Return any invalid load requests found.
	 * @return requests found
	 */
	public Collection<IInvalidLoadRequest> getInvalidLoadRequests()
	{
		return loadOp.getInvalidLoadRequests();
	}

	/**
	 * Return any collisions created by this operation as computed by evaluating the load operation
	 * @return collisions
	 */
	public Collection<ICollision> getCollisions()
	{
		return loadOp.getCollisions();
	}

	/**
	 * Return any overlapped load requests as computed by evaluating the load operation
	 * @return overlaps
	 */
	public Collection<ILoadOverlap> getLoadOverlaps()
	{
		return loadOp.getLoadOverlaps();
	}

	/**
	 * Return the load requests that has been entered thus far
	 * @return load requests found
	 */
	public Collection<ILoadRequest> getLoadRequests()
	{
		return loadOp.getLoadRequests();
	}

	/**
	 * Return the new shares to load.
	 * @return shareables found
	 */
	public Collection<IShareableToLoad> getNewSharesToLoad()
	{
		return loadOp.getNewSharesToLoad();
	}

	/**
	 * Return the shares that are out of sync.
	 * 
	 * @return shares found
	 */
	public Collection<IShareOutOfSync> getSharesOutOfSync()
	{
		return loadOp.getSharesOutOfSync();
	}

	/**
	 * Returns the shares to be removed.
	 * @return shares found
	 */
	public Collection<IRemovedShare> getSharesToBeRemoved()
	{
		return loadOp.getSharesToBeRemoved();
	}

	/**
	 * Gets all configurations to track in a map by component
	 * @return a map
	 */
	public Map<UUID, ConfigurationDescriptor> getConfigurationsToTrack()
	{
		Collection<ConfigurationDescriptor> configurations = loadOp.getConfigurationsToTrack();
		Map<UUID, ConfigurationDescriptor> map = new HashMap<UUID, ConfigurationDescriptor>();
		for (ConfigurationDescriptor c : configurations)
		{
			// If two descriptors share a component id, the later one replaces the earlier.
			map.put(c.componentHandle.getItemId(), c);
		}
		return map;
	}

	/**
	 * REMOVES the load requests and configuration tracking requests that we've already set
	 */
	public void removeAllRequests()
	{
		// Removes exactly the requests that are current at the time of the call.
		loadOp.removeLoadRequests(loadOp.getLoadRequests());
		loadOp.removeConfigurationTrackingRequests(loadOp.getConfigurationsToTrack());
	}

	/**
	 * Requests that a given component/folder list be loaded
	 * @param component component handle
	 * @param folders folders to be loaded in that component
	 */
	public void requestLoad(IComponentHandle component, Collection<IFolderHandle> folders)
	{
		loadOp.requestLoad(workspace, component, folders);
	}

	/**
	 * Requests that a given component/folder list be loaded
	 * @param component component wrapper
	 * @param folders folders to be loaded in that component
	 */
	public void requestLoad(WorkspaceComponentWrapper component, Collection<IFolderHandle> folders)
	{
		loadOp.requestLoad(component.getWorkspaceConnection(), component.getComponent(), folders);
	}

	/**
	 * Convenience method for requesting the root folders of a workspace component wrapper to be loaded
	 * 
	 * @param component Component to be populated with the folders in component root
	 */
	public void requestLoadRoots(WorkspaceComponentWrapper component)
	{
		// Requires initRoots to have run first. get returns null for a component that has no root
		// entry.
		requestLoad(component, childFoldersForRoots.get(component));
	}

	/**
	 * Convenience method for requesting all roots in all submitted components
	 */
	public void requestAllRoots()
	{
		for (Map.Entry<WorkspaceComponentWrapper, Collection<IFolderHandle>> entry : childFoldersForRoots.entrySet())
		{
			requestLoad(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Gets the source items selected when we were created (may be empty)
	 * @return item set
	 */
	public Set<SiloedItemId<IVersionable>> getInitialSelection()
	{
		return initialSelection;
	}

	/**
	 * Checks if this context has an initial selection 
	 * @return true if it does
	 * @see #getInitialSelection()
	 */
	public boolean hasInitialSelection()
	{
		// Returns true even when the set is empty.
		if (initialSelection != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Gets the components whose outer projects share names with projects in other components; these should be expanded
	 * @return collection of components
	 */
	public Collection<WorkspaceComponentWrapper> getProjectExpansion()
	{
		// Null until initProjects has run.
		return projectExpansion;
	}

	/**
	 * Gets all the workspace component wrappers
	 * @return workspace component wrappers
	 */
	public Collection<WorkspaceComponentWrapper> getComponentWrappers()
	{
		// Fails until initWrappers has run through initProjects or initRoots.
		return componentWrappers.values();
	}

	/**
	 * Gets the set of component IDs
	 * @return a set of component ids
	 */
	public Set<ItemId<IComponent>> getComponents()
	{
		return components;
	}

	/**
	 * Returns the list of .project references for the given component wrapper
	 * 
	 * @param component Workspace component wrapper to get the list of project files from
	 * @return List of contained ancestor reports (.project references)
	 */
	public List<IAncestorReport> getProjects(WorkspaceComponentWrapper component)
	{
		// Null until initProjects has run, and null for components that have no wrapper.
		return dotProjectsMap.get(component);
	}

	/**
	 * Convenience method to request the load of all outer projects in this context
	 */
	public void requestAllProjects()
	{
		for (WorkspaceComponentWrapper component : dotProjectsMap.keySet())
		{
			requestLoadProjects(component);
		}
	}
	
	/**
	 * Requests loading of the "outer" projects in the given component wrapper
	 * @param component Workspace component wrapper to be loaded
	 */
	public void requestLoadProjects(WorkspaceComponentWrapper component)
	{
		// Requires initProjects to have run first.
		Set<IAncestorReport> reports = getOuterDotProjects(component);
		List<IFolderHandle> handles = new ArrayList<IFolderHandle>();
		for (IAncestorReport report : reports)
		{
			// projectFolders has an entry for every report that survived filtering in
			// initProjects.
			handles.add(projectFolders.get(report));
		}
		requestLoad(component, handles);
	}

	/**
	 * Gets the outermost (not overlapped) projects for a given component wrapper
	 * 
	 * @param component Wrapped component to get outer projects from
	 * @return Set of reference objects (.project files from outer scope)
	 */
	public Set<IAncestorReport> getOuterDotProjects(WorkspaceComponentWrapper component)
	{
		// Null for components that were not in the project map.
		return outerDotProjectsMap.get(component);
	}
	
	/**
	 * Gets a display string for a given component
	 * @param component
	 * @return string
	 */
	public static String toString(IComponent component)
	{
		return new StringBuilder("[").append(component.getName()).append("]").toString();
	}

	/**
	 * Gets a display string for a given project reference
	 * @param report ancestor report project
	 * @return string to display
	 */
	public static String toString(IAncestorReport report)
	{
		// the path of a given component is . = component root
		// ./project = project folder
		// ./project/.project = dot project

		StringBuilder builder = new StringBuilder();

		List<INameItemPair> pairs = report.getNameItemPairs();
		// Skips index 0 (the component root) and the last pair (.project). For example, [root, a,
		// proj, .project] gives "a/proj".
		for (int i = 1; i < pairs.size() - 1; i++)
		{
			INameItemPair pair = pairs.get(i);
			String name = pair.getName();
			if (i > 1)
			{
				builder.append('/');
			}
			builder.append(name);
		}
		String path = builder.toString();
		return path;
	}

	/**
	 * Gets a reference to the project folder itself
	 * 
	 * @param report Ancestor project to return folder from
	 * @return Reference to folder
	 */
	public static INameItemPair getProjectFolder(IAncestorReport report)
	{
		List<INameItemPair> pairs = report.getNameItemPairs();
		// Assumes at least 2 pairs; for reports taken from dotProjectsMap this is the project
		// folder.
		return pairs.get(pairs.size() - 2);
	}

	/**
	 * Trims the prior answers for the load operation
	 */
	public void trimAnswers()
	{
		loadHandler.trimAnswersFor(loadOp);
	}
}
