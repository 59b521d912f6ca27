package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.client.BuildRecordEventManager;
import com.ibm.team.build.internal.client.IBuildDefinitionStatusRecordListener;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.common.model.IBuildFolderEntry;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener;
import com.ibm.team.build.internal.ui.listeners.BuildDefinitionStatusRecordListener;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Tree content provider whose elements are TreePaths; children of project area roots and folders
 * are fetched in the background through a DeferredTreeContentManager. It keeps per-project-area
 * listeners in three maps, and every access to them is guarded by this.
 */
public class BuildDomainContentProvider implements ITreeContentProvider, ITreePathContentProvider, IDeferredWorkbenchAdapter, IConnectedProjectAreaRegistryListener {

	private final BuildDomain fBuildDomain;
	private AbstractTreeViewer fViewer;
	private DeferredTreeContentManager fDeferredTreeManager;

	// Cached engines nodes
	private final ItemHandleAwareHashMap<IProjectAreaHandle, BuildEnginesNode> fBuildEnginesNodes = new ItemHandleAwareHashMap<IProjectAreaHandle, BuildEnginesNode>();

	// Status record listeners
	protected final ItemHandleAwareHashMap<IProjectAreaHandle, BuildDefinitionStatusRecordListener> fDefinitionRecordListeners = new ItemHandleAwareHashMap<IProjectAreaHandle, BuildDefinitionStatusRecordListener>();

	// Engine item change listener
	protected final ItemHandleAwareHashMap<IProjectAreaHandle, BuildDomainEngineChangeListener> fEngineItemListeners = new ItemHandleAwareHashMap<IProjectAreaHandle, BuildDomainEngineChangeListener>();

	// Build definition and folders item change listeners
	protected final ItemHandleAwareHashMap<IProjectAreaHandle, BuildDomainJoinedItemsChangeListener> fBuildItemListeners = new ItemHandleAwareHashMap<IProjectAreaHandle, BuildDomainJoinedItemsChangeListener>();

	/**
	 * Guarded by this; while true, only one deferred fetch runs across all parents.
	 */
	private boolean fFetchInProgress;
	private boolean fDisposed;
	private final boolean fIncludeBuildQueue;

	private static final Object[] EMPTY_ARRAY = new Object[0];
	private static final TreePath[] EMPTY_TREEPATH_ARRAY = new TreePath[0];
	
	private boolean fShowFolders = true;
	
	/**
	 * The registry listener added here is removed in disposeListeners(), so dispose() must be
	 * called to release it.
	 */
	public BuildDomainContentProvider(BuildDomain domain, boolean includeBuildQueue) {
		fBuildDomain = domain;
		fBuildDomain.getConnectedProjectAreaRegistry().addListener(this);
		fIncludeBuildQueue = includeBuildQueue;
		
		// Get the preference to show build folders
		IPreferenceStore store = BuildUIPlugin.getDefault().getPreferenceStore();
		fShowFolders = store.getBoolean("show_build_folders"); //$NON-NLS-1$
		
	}
	
	/**
	 * Elements come from getChildren(Object), so an input that is not a TreePath yields null
	 * rather than an empty array.
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/**
	 * fDisposed is set first so that registry change runnables already queued on the display
	 * thread return without touching the listener maps.
	 */
	public void dispose() {
		fDisposed = true;
		fDeferredTreeManager = null;
		disposeListeners();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fViewer = (AbstractTreeViewer) viewer;
		// The manager is created only once, even if the input changes again.
		if (fDeferredTreeManager == null) {
			fDeferredTreeManager = new DeferredTreeContentManager(this, (AbstractTreeViewer) viewer,
					fBuildDomain.getWorkbenchPart().getSite()) {
				// hasChildren(Object) accepts only TreePaths whose last segment is a root or
				// folder node, so this provider is the deferred adapter for exactly those paths.
				protected org.eclipse.ui.progress.IDeferredWorkbenchAdapter getAdapter(Object element) {
					if (BuildDomainContentProvider.this.hasChildren(element))
						return BuildDomainContentProvider.this;
					return super.getAdapter(element);
				};
			};
		}
	}

	/**
	 * Only roots and folder nodes expand; every other node is a leaf.
	 */
	public boolean hasChildren(TreePath path) {
		Object object = path.getLastSegment();
		if (object instanceof DomainSubtreeRoot)
			return true;
		if (object instanceof AbstractBuildFolderNode)
			return true;
		
		return false;
	}

	public Object[] getChildren(TreePath parentPath) {
		Object parentElement = parentPath.getLastSegment();
		// Leaf paths answer at once; the others go to the deferred manager, which schedules
		// fetchDeferredChildren in a job.
		if ((!(parentElement instanceof DomainSubtreeRoot)) && (!(parentElement instanceof AbstractBuildFolderNode)))
			return EMPTY_ARRAY;

		return fDeferredTreeManager.getChildren(parentPath);
	}

	/**
	 * Parents are not tracked; the viewer works from tree paths instead.
	 */
	public Object getParent(Object element) {
		return null;
	}

	public TreePath[] getParents(Object element) {
		return EMPTY_TREEPATH_ARRAY;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof TreePath) {
			return hasChildren((TreePath) element);
		}
		return false;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof TreePath) {
			return getChildren((TreePath) parentElement);
		}
		return null;
	}

	/**
	 * Runs on a background job thread. A call made while another fetch is in progress returns at
	 * once, before the try block, and adds no children.
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		final TreePath parentPath = (TreePath) object;
		final Object parent = parentPath.getLastSegment();
		synchronized (this) {
			if (fFetchInProgress)
				return;
			fFetchInProgress = true;
		}
		try {
			monitor.beginTask("", -1); //$NON-NLS-1$
			if (parent instanceof DomainSubtreeRoot) {
				getChildrenOfBuildDomain((DomainSubtreeRoot) parent, collector, monitor);
			} else if (parent instanceof BuildEnginesNode) {
				getChildrenOfBuildEnginesNode((BuildEnginesNode) parent, collector, monitor);
			} else if (parent instanceof BuildFolderNode) {
				getChildrenOfBuildFolder((BuildFolderNode) parent, collector, monitor);
			}
		} finally {
			// The flag is cleared before the collector is closed, so the next fetch can start even
			// when this one threw.
			synchronized (this) {
				fFetchInProgress = false;
			}
			collector.done();
			monitor.done();
		}
	}

	/**
	 * The parent is a top-level "root" in the domain subtree.  It also represents a project area.
	 * 
	 * @param root Project area in subtree.
	 * @param collector
	 * @param monitor
	 */
	private void getChildrenOfBuildDomain(DomainSubtreeRoot root, IElementCollector collector,
			IProgressMonitor monitor) {
		// A team area category is mapped to its project area, so listeners and the engines node
		// are keyed by project area whether the root shows a project or a team area.
		Object category = root.getCategoryElement();
		if (category instanceof ITeamArea) {
			category = ((ITeamArea) category).getProjectArea();
		}
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
	
		// Child is a Build Engine node
		collector.add(getBuildEnginesNode(root), monitor);
		
		try {
			// remove the listeners and reset the build definitions and folders
			removeDefinitionRecordListeners(projectAreaHandle);
			removeJoinedItemListener(projectAreaHandle);
		
			List<BuildDefinitionQueryNode> buildDefinitionNodes = new ArrayList<BuildDefinitionQueryNode>(); // Child is a Build Definition node
			
			// Get the build client
			ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
			ITeamBuildClient tbClient = ClientFactory.getTeamBuildClient(repository);
			// Get any process areas that are selected for this project area
			List<IProcessAreaHandle> processAreaHandles = fBuildDomain.getConnectedProjectAreaRegistry().getSelectedProcessAreas(projectAreaHandle);

			// Get the preference to show build folders
			IPreferenceStore store = BuildUIPlugin.getDefault().getPreferenceStore();
			// Each root fetch reloads this field from the preference store, so it replaces any
			// value set through showFolders(boolean).
			fShowFolders = store.getBoolean("show_build_folders"); //$NON-NLS-1$
			
			List<IBuildItemNamePair> buildDefinitionPairs = new ArrayList<IBuildItemNamePair>();
			List<IBuildItemNamePair> buildFolderPairs = new ArrayList<IBuildItemNamePair>();
			// With folders shown, only the items directly in the root folder (null) are read;
			// definitions inside folders are added when that folder is expanded.
			if(fShowFolders) {
				// Get the list of build definitions and folders inside of the root folder
				IBuildItemNamePair[] rootFolderPairs = tbClient.getChildrenOfFolder(null, processAreaHandles.toArray(new IProcessAreaHandle[processAreaHandles.size()]), monitor);
			
				// Put the definitions and the folders into separate lists
				for(IBuildItemNamePair pair : rootFolderPairs) {
					IItemHandle handle = pair.getItem();
					if(handle instanceof IBuildDefinitionHandle) {
						buildDefinitionPairs.add(pair);
					} else if(handle instanceof IBuildFolderHandle) {
						buildFolderPairs.add(pair);
					}
				}
				List<IBuildDefinitionHandle> buildDefinitions = new ArrayList<IBuildDefinitionHandle>();
				// For each definition, get the definition handle
				for(IBuildItemNamePair pair : buildDefinitionPairs) {
					buildDefinitions.add((IBuildDefinitionHandle) pair.getItem());
				}
				// Get the status records for these definitions
				IBuildDefinitionStatusRecord[] records = getBuildDefinitionStatusRecordsForDefinitions(projectAreaHandle, buildDefinitions.toArray(new IBuildDefinitionHandle[buildDefinitions.size()]), monitor);
				
				// Create the build definition nodes
				for (IBuildDefinitionStatusRecord record: records) {
					IBuildDefinition buildDefinition = record.getBuildDefinition();
					// Enterprise definitions never get a node, in either branch.
					if (!EnterpriseHelper.isEnterpriseDefinition(buildDefinition)) {
						buildDefinitionNodes.add(new BuildDefinitionQueryNode(repository, record));
					}
				}
			} else {
				// Get the status records for all definitions
				IBuildDefinitionStatusRecord[] records = getBuildDefinitionStatusRecords(projectAreaHandle, monitor);
				for (IBuildDefinitionStatusRecord record : records) {
					IBuildDefinition buildDefinition = record.getBuildDefinition();
					if (!EnterpriseHelper.isEnterpriseDefinition(buildDefinition)) {
						buildDefinitionNodes.add(new BuildDefinitionQueryNode(repository, record));
					}
				}
			}
			
			// Create the item changed listener that cares about definitions and folders
			BuildDomainJoinedItemsChangeListener joinedChangeListener = new BuildDomainJoinedItemsChangeListener(this, projectAreaHandle, root);
			
			// Folder nodes are added to the collector before definition nodes, so they reach the
			// viewer first.
			if(fShowFolders) {
				// Create a folder node for each build folder
				List<BuildFolderNode> buildFolderNodes = new ArrayList<BuildFolderNode>();
				for(IBuildItemNamePair pair : buildFolderPairs) {
					IBuildFolderHandle folderHandle = (IBuildFolderHandle) pair.getItem();
					buildFolderNodes.add(new BuildFolderNode(folderHandle, pair.getName(), null, projectAreaHandle));
				}
				// Add the build folder nodes
				collector.add(buildFolderNodes.toArray(), monitor);
				
				joinedChangeListener.addFolders(buildFolderNodes);
			}
			
			// Add the build definition nodes
			joinedChangeListener.addDefinitions(buildDefinitionNodes);
			collector.add(buildDefinitionNodes.toArray(), monitor);
			
			// Add the changed listener that cares about definitions and folders inside the project area
			addJoinedItemListener(projectAreaHandle, joinedChangeListener);
			
			// Add a listener to update definition nodes
			addBuildDefinitionStatusRecordListener(projectAreaHandle, root, buildDefinitionNodes);
		} catch (TeamRepositoryException e) {
			BuildUIPlugin.log(e);
		}
	}

	/**
	 * Create the build definition status record listener for the build definitions in this project area.
	 * 
	 * @param projectAreaHandle
	 * @param root
	 */
	private void addBuildDefinitionStatusRecordListener(IProjectAreaHandle projectAreaHandle, DomainSubtreeRoot root, List<BuildDefinitionQueryNode> buildDefinitionNodes) {
		// The map entry is stored before registering with the event manager; removal does the
		// reverse, outside the lock.
		BuildDefinitionStatusRecordListener definitionRecordListener =
			new BuildDefinitionStatusRecordListener(getTreeViewer(), buildDefinitionNodes.toArray(new BuildDefinitionQueryNode[buildDefinitionNodes.size()]));
		synchronized (this) {
			fDefinitionRecordListeners.put(projectAreaHandle, definitionRecordListener);    			
		}
		BuildRecordEventManager.getInstance().addListener(definitionRecordListener);
	}

	/**
	 * Removes the build definition status record listener
	 * 
	 * @param projectAreaHandle
	 */
	private void removeDefinitionRecordListeners(IProjectAreaHandle projectAreaHandle) {
		IBuildDefinitionStatusRecordListener oldListener;
		synchronized (this) {
			oldListener = fDefinitionRecordListeners.remove(projectAreaHandle);		
		}
		if (oldListener != null) {
			BuildRecordEventManager.getInstance().removeListener(oldListener);
		}
	}

	/**
	 * Removes the item changed listeners for folders and definitions
	 * 
	 * @param projectAreaHandle
	 */
	private void removeJoinedItemListener(IProjectAreaHandle projectAreaHandle) {
		// Must unregister from the same three item types that addJoinedItemListener registers.
		AbstractBuildDefinitionChangeListener oldListener;
		synchronized (this) {
			oldListener = fBuildItemListeners.remove(projectAreaHandle);	
		}
		if (oldListener != null) {
			ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
			teamRepository.itemManager().removeItemChangeListener(IBuildDefinition.ITEM_TYPE, oldListener);
			teamRepository.itemManager().removeItemChangeListener(IBuildFolder.ITEM_TYPE, oldListener);
			teamRepository.itemManager().removeItemChangeListener(IBuildFolderEntry.ITEM_TYPE, oldListener);
		}
	}

	/**
	 * Get the cached BuildEnginesNode for the parent, creating it if needed.
	 * 
	 * @param parent
	 *            Parent of build engines to be added under this node. Node is
	 *            placed under this "parent" in the tree viewer.
	 * 
	 * @return Returns the engines node.
	 */
	private BuildEnginesNode getBuildEnginesNode(DomainSubtreeRoot parent) {
		// Lookup and creation happen under one lock, so concurrent fetches get a single engines
		// node per project area. Entries are kept for the life of the provider.
		Object category = parent.getCategoryElement();
		if (category instanceof ITeamArea) {
			category = ((ITeamArea) category).getProjectArea();
		}
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
		synchronized (this) {
			BuildEnginesNode node = fBuildEnginesNodes.get(projectAreaHandle);
			if (node == null) {
				node = new BuildEnginesNode(parent);
				fBuildEnginesNodes.put(projectAreaHandle, node);
			}
			return node;
		}
	}

	/**
	 * Return the "build queue" node.
	 * 
	 * @param projectAreaHandle
	 *            Project area build queue represents.
	 * @return Build queue node.
	 */
	private BuildDomainQueryNode getBuildQueueNode(IProjectAreaHandle projectAreaHandle) {
		// A new queue node is built on every call.
		return new BuildEngineBuildQueueNode(projectAreaHandle, Messages.BuildDomainContentProvider_BUILD_QUEUE_NODE_LABEL, 0);
	}

	private IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
		ITeamBuildRecordClient teamBuildRecordClient = (ITeamBuildRecordClient) teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
		// Get any process areas that are selected for this project area
		List<IProcessAreaHandle> processAreaHandles = fBuildDomain.getConnectedProjectAreaRegistry().getSelectedProcessAreas(projectAreaHandle);
		
		return teamBuildRecordClient.getBuildDefinitionStatusRecords(processAreaHandles.toArray(new IProcessAreaHandle[processAreaHandles.size()]), monitor);
	}
	
	private IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsForDefinitions(IProjectAreaHandle projectAreaHandle, IBuildDefinitionHandle[] buildDefinitionHandles, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
		ITeamBuildRecordClient teamBuildRecordClient = (ITeamBuildRecordClient) teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
		return teamBuildRecordClient.getBuildDefinitionStatusRecords(buildDefinitionHandles, monitor);
	}

	/**
	 * The parent is a "Build Engines" node which represents a set of engines.
	 * 
	 * @param parent
	 *            Build engine node. Its parent is a project area root node.
	 * @param collector
	 * @param monitor
	 */
	private void getChildrenOfBuildEnginesNode(BuildEnginesNode parent, IElementCollector collector, IProgressMonitor monitor) {
		// Engine children are re-read on each expansion; the old engine listener goes first so
		// only one stays registered per project area.
		try {
			IProjectAreaHandle projectAreaHandle = parent.getProjectArea();
	
			// remove any existing listener and reset the children
			removeEngineItemListener(projectAreaHandle);
			List<BuildEngineQueryNode> engineNodes = getBuildEngineQueryNodes(parent, monitor);
			
			// When included, the queue node is added ahead of the engines.
			if (fIncludeBuildQueue) { // Build Queue node only when configured
				collector.add(getBuildQueueNode(parent.getProjectArea()), monitor);
			}

			// Sort the nodes by label
			Collections.sort(engineNodes, new Comparator<BuildEngineQueryNode>() {
				public int compare(BuildEngineQueryNode node1, BuildEngineQueryNode node2) {
					return node1.getLabel().compareTo(node2.getLabel());
				}
			});

			// Add all of the engine nodes
			collector.add(engineNodes.toArray(), monitor);

			BuildDomainEngineChangeListener engineChangeListener =
				new BuildDomainEngineChangeListener(this, projectAreaHandle, parent, engineNodes);
			// The listener is recorded in the map before it is registered with the repository, so
			// removeEngineItemListener can always find it.
			synchronized (this) {
				fEngineItemListeners.put(projectAreaHandle, engineChangeListener);	
			}
			addEngineItemListener(projectAreaHandle, engineChangeListener);
		} catch (TeamRepositoryException e) {
			BuildUIPlugin.log(e);
		}
	}
	
	/**
	 * The parent is a folder
	 * 
	 * @param parent
	 *            Build folder node.  Its parent is a project area root node or a build folder.
	 * @param collector
	 * @param monitor
	 */
	private void getChildrenOfBuildFolder(BuildFolderNode parent, IElementCollector collector, IProgressMonitor monitor) {
		// Folder children reuse the project area's existing listeners rather than registering new
		// ones.
		IProjectAreaHandle projectAreaHandle = parent.getProjectArea();
				
		try {
			// Get the build client
			ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
			// The client comes from the node's repository, while definition nodes below use the
			// project area's origin.
			ITeamBuildClient tbClient = ClientFactory.getTeamBuildClient(parent.getTeamRepository());
						
			// Get the children of this folder
			IBuildItemNamePair[] pairs = tbClient.getChildrenOfFolder(parent.getBuildFolder(), 
														fBuildDomain.getConnectedProjectAreaRegistry().getSelectedProcessAreas(projectAreaHandle).toArray(new IProcessAreaHandle[]{}), monitor);
			
			List<IBuildItemNamePair> buildDefinitionPairs = new ArrayList<IBuildItemNamePair>();
			List<IBuildItemNamePair> buildFolderPairs = new ArrayList<IBuildItemNamePair>();
			
			// Add the children folders and definitions into separate lists
			for(IBuildItemNamePair pair : pairs) {
				IItemHandle handle = pair.getItem();
				// Definitions are recognized by item type equality, folders by handle type.
				if(handle.getItemType() == IBuildDefinition.ITEM_TYPE) {
					buildDefinitionPairs.add(pair);
				} else if(handle instanceof IBuildFolderHandle) {
					buildFolderPairs.add(pair);
				}
			}

			List<BuildFolderNode> buildFolderNodes = new ArrayList<BuildFolderNode>();
			for(IBuildItemNamePair pair : buildFolderPairs) {
				BuildFolderNode childFolder = new BuildFolderNode((IBuildFolderHandle) pair.getItem(), 
															pair.getName(), 
															parent, 
															projectAreaHandle);
				buildFolderNodes.add(childFolder);
			}
			
			BuildFolderNode[] buildFolders = buildFolderNodes.toArray(new BuildFolderNode[buildFolderNodes.size()]);
			collector.add(buildFolders, monitor);
			
			// Collect the handles of the build definitions
			List<IBuildDefinitionHandle> buildDefinitions = new ArrayList<IBuildDefinitionHandle>();
			for(IBuildItemNamePair pair : buildDefinitionPairs) {
				buildDefinitions.add((IBuildDefinitionHandle) pair.getItem());
			}
			
			// Get the status records for the children of this folder
			IBuildDefinitionStatusRecord[] records = getBuildDefinitionStatusRecordsForDefinitions(projectAreaHandle, 
																buildDefinitions.toArray(new IBuildDefinitionHandle[buildDefinitions.size()]), 
																monitor);
			
			// Create a node for each of the nodes
			List<BuildDefinitionQueryNode> childDefNodes = new ArrayList<BuildDefinitionQueryNode>();
			for (IBuildDefinitionStatusRecord record: records) {
				IBuildDefinition buildDefinition = record.getBuildDefinition();
				if (!EnterpriseHelper.isEnterpriseDefinition(buildDefinition)) {
					BuildDefinitionQueryNode node = new BuildDefinitionQueryNode(repository, record);
					childDefNodes.add(node);
				}
			}
			
			BuildDefinitionQueryNode[] buildDefs = childDefNodes.toArray(new BuildDefinitionQueryNode[childDefNodes.size()]);
			collector.add(buildDefs, monitor);
			
			
			BuildDomainJoinedItemsChangeListener folderListener = null;
			BuildDefinitionStatusRecordListener recordListener = null;
			// Get the listeners
			synchronized (this) {
				folderListener =  fBuildItemListeners.get(projectAreaHandle);
				recordListener =  fDefinitionRecordListeners.get(projectAreaHandle);
			}
			
			// If the root has no joined item listener, for example after a failed root fetch,
			// these children get no item change updates.
			if (folderListener != null) {
				// Add the folders and definitions
				folderListener.addDefinitions(childDefNodes);
				folderListener.addFolders(buildFolderNodes);
			}
			
			// The record listener only gains these definitions when the root fetch registered one.
			if (recordListener != null) {
				recordListener.addDefinitions(buildDefs);
			}
		} catch (TeamRepositoryException e) {
			BuildUIPlugin.log(e);
		}
	}

	/**
	 * Return the engines.
	 * 
	 * @param parent
	 *            Parent node
	 * @param monitor
	 * @return Build engines managed by project area.
	 * @throws TeamRepositoryException
	 */
	public static List<BuildEngineQueryNode> getBuildEngineQueryNodes(BuildEnginesNode parent,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Static, so it only sees the node passed in. Engines are read for that single project
		// area.
		ITeamBuildRecordClient teamBuildRecordClient = (ITeamBuildRecordClient) parent.getTeamRepository().getClientLibrary(ITeamBuildRecordClient.class);
		IProjectAreaHandle projectAreaHandle = parent.getProjectArea();
		IBuildEngineStatusRecord[] engineRecords = teamBuildRecordClient.getBuildEngineStatusRecords(new IProjectAreaHandle[] { projectAreaHandle }, monitor);

		
		List<IProcessAreaHandle> processAreaHandles = null;
		DomainSubtreeRoot domainSubtreeRoot = (DomainSubtreeRoot) parent.getParent();
		// With no DomainSubtreeRoot parent, no process area filter applies and every engine of the
		// project area is listed.
		if (domainSubtreeRoot != null) {
			processAreaHandles = domainSubtreeRoot.getDomain().getConnectedProjectAreaRegistry()
					.getSelectedProcessAreas(projectAreaHandle);
		}

		List<BuildEngineQueryNode> children = new ArrayList<BuildEngineQueryNode>();
		for (IBuildEngineStatusRecord engineRecord: engineRecords) {
			// With a filter list that is present but empty, containsHandle never matches, so no
			// engines are listed.
			if (processAreaHandles == null || containsHandle(processAreaHandles, engineRecord.getBuildEngine().getProcessArea())) {
				BuildEngineQueryNode child = new BuildEngineQueryNode(projectAreaHandle, engineRecord);
				children.add(child);
			}
		}
		return children;
	}

	/**
	 * Compares by item id, so handles to the same item match even when they are distinct objects.
	 */
	private static boolean containsHandle(List<? extends IItemHandle> itemHandles, IItemHandle itemHandle) {
		for (IItemHandle itemHandle2: itemHandles) {
			if (itemHandle2.sameItemId(itemHandle)) {
				return true;
			}
		}
		return false;
	}

	public ISchedulingRule getRule(Object object) {
		return null;
	}

	public boolean isContainer() {
		return true;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	/**
	 * Paths ending in an unknown node type, and non-path objects, fall back to toString().
	 */
	public String getLabel(Object object) {
		if (object instanceof TreePath) {
			TreePath path = (TreePath) object;
			Object lastSegment = path.getLastSegment();
			if (lastSegment instanceof DomainSubtreeRoot)
				return Messages.BuildDomainContentProvider_BUILD_DOMAIN_NODE;
			else if (lastSegment instanceof AbstractBuildFolderNode)
				return ((AbstractBuildFolderNode) lastSegment).getLabel();
			else if (lastSegment instanceof BuildDomainQueryNode)
				return ((BuildDomainQueryNode) lastSegment).getLabel();
		}
		return object.toString();
	}

	/**
	 * Helper for fetching/updating QueryNode.
	 * @param element
	 * @return true if fetch/refresh performed.
	 */
	protected boolean fetchAndUpdate(final BuildDefinitionQueryNode element) {
		// Always returns true; the fetch itself runs later in the scheduled job.
		TeamBuildJob job = getFetchBuildDefinitionStatusRecordJob(element);
		job.schedule();
		return true;
	}

	/**
	 * Create asychronous job to refresh/fetch element
	 * @param element
	 * @return job to do refresh/fetch.
	 */
	protected TeamBuildJob getFetchBuildDefinitionStatusRecordJob(final BuildDefinitionQueryNode element) {
		// Runs off the UI thread; tree updates are posted back through refreshNode.
		return new TeamBuildJob(NLS.bind(Messages.BuildDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				IBuildDefinition buildDefinitionPlaceholder = element.getBuildDefinition();
				ITeamBuildRecordClient client = getTeamBuildRecordClient(element);
				// The definition is queried through the node's current definition, as a
				// one-element handle array.
				IBuildDefinitionStatusRecord[] records = client.getBuildDefinitionStatusRecords(new IBuildDefinitionHandle[] {buildDefinitionPlaceholder}, monitor);
				// When no record comes back, the node keeps its old status and definition but is
				// still refreshed.
				if (records.length > 0) {
					IBuildDefinitionStatusRecord record = records[0];
					element.setStatus(record.getStatus());
					element.setBuildDefinition(record.getBuildDefinition());
				}
				refreshNode(element);
				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * Refresh element.
	 * @param element
	 */
	private void refreshNode(final BuildDomainQueryNode element) {
		// The job thread may not touch SWT widgets, so the update is posted to the display thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The view may be closed before the runnable runs; a disposed control is skipped.
				if (getTreeViewer() == null || getTreeViewer().getControl().isDisposed())
					return;
				// update() repaints the label only; children are not re-fetched.
				getTreeViewer().update(element, null);
			}
		});
	}

	/**
	 * Update the folder node and refresh it in the tree.
	 * @param element
	 * @param folder
	 */
	private void updateAndRefreshFolderNode(final BuildFolderNode element, final IBuildFolder folder) {
		// The folder model is changed inside the UI runnable, so the node is only mutated on the
		// display thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (getTreeViewer() == null || getTreeViewer().getControl().isDisposed())
					return;
				element.update(folder);
				// refresh() re-reads the folder's children as well as its label.
				getTreeViewer().refresh(element);
			}
		});
	}

	/**
	 * Helper for fetching/updating QueryNode.
	 * @param element
	 * @return true if fetch/refresh performed.
	 */
	protected boolean fetchAndUpdate(final BuildEngineQueryNode element) {
		TeamBuildJob job = getFetchBuildEngineStatusRecordJob(element);
		job.schedule();
		return true;
	}

	/**
	 * Create asychronous job to refresh/fetch element
	 * @param element
	 * @return job to do refresh/fetch.
	 */
	protected TeamBuildJob getFetchBuildEngineStatusRecordJob(final BuildEngineQueryNode element) {
		// The engine status record is replaced as a whole, then the node is refreshed on the
		// display thread.
		return new TeamBuildJob(NLS.bind(Messages.BuildDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				IBuildEngine buildEnginePlaceholder = element.getBuildEngineStatusRecord().getBuildEngine();
				ITeamBuildRecordClient client = getTeamBuildRecordClient(element);
				IBuildEngineStatusRecord record = client.getBuildEngineStatusRecord(buildEnginePlaceholder, monitor);
				element.setBuildEngineStatusRecord(record);
				refreshNode(element);
				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * Asynchronous job to get the latest folder info and refresh it
	 * 
	 * @param element
	 * @return The job to do the refresh
	 */
	protected TeamBuildJob getFetchBuildFolderJob(final BuildFolderNode element) {
		return new TeamBuildJob(NLS.bind(Messages.BuildDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				IBuildFolderHandle buildFolderHandlePlaceholder = element.getBuildFolder();
				
				// Get the build folder
				IBuildFolder buildFolder = (IBuildFolder) element.getTeamRepository().itemManager().fetchCompleteItem(buildFolderHandlePlaceholder, 1, monitor);
				
				// Update and refresh the node
				updateAndRefreshFolderNode(element, buildFolder);
				return Status.OK_STATUS;
			}
		};
	}

	protected boolean fetchAndUpdate(final BuildFolderNode element) {
		TeamBuildJob job = getFetchBuildFolderJob(element);
		job.schedule();
		return true;
	}

	/**
	 * Refresh the nodes
	 * 
	 * @param nodes The array of nodes to refresh
	 * @param newParent The new parent of the array of nodes
	 */
	protected void move(final Object[] nodes, final Object newParent) {
		// Runs on the display thread. Each node is removed from wherever it is first, then all are
		// added under newParent in one call.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (getTreeViewer() == null || getTreeViewer().getControl().isDisposed() || nodes == null)
					return;
				
				for(Object node : nodes) {
					// if the node was in a folder and moving to another folder update the new parent
					if(node instanceof BuildFolderNode && newParent instanceof BuildFolderNode) {
						// Set the parent of the moved folder node
						((BuildFolderNode) node).setParentFolder(((BuildFolderNode) newParent).getParentFolder());
					} else if(node instanceof BuildFolderNode && newParent instanceof DomainSubtreeRoot) {
						((BuildFolderNode) node).setParentFolder(null);
					}
					// Remove it from the old parent
					getTreeViewer().remove(node);
				}
				// Add it to the new parent
				getTreeViewer().add(newParent, nodes);
				
				// Only a folder parent is refreshed afterwards; a root parent just gets the add.
				if(newParent instanceof BuildFolderNode) {
					getTreeViewer().refresh(newParent);
				}
			}
		});
	}

	/**
	 * Remove the subtree starting at a node and refresh its new location
	 * 
	 * @param from
	 *            node to remove
	 * @param to
	 *            node to refresh, may be null
	 */
	protected void moveTree(final Object from, final Object to) {
		// Removing from the viewer drops the whole subtree under it; to may be null, in which case
		// nothing is refreshed.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (getTreeViewer() == null || getTreeViewer().getControl().isDisposed())
					return;
				
				getTreeViewer().remove(from);
				
				if(to != null) {
					getTreeViewer().refresh(to);
				}
			}
		});
	}

	/**
	 * Registry events are moved to the display thread, so they are handled one at a time and after
	 * any earlier queued runnables.
	 */
	public void connectedProjectAreaRegistryChanged(final IConnectedProjectAreaRegistryChangeEvent changeEvent) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				handleProjectAreaRegistryChanged(changeEvent);
			}
		});
	}

	protected void handleProjectAreaRegistryChanged(final IConnectedProjectAreaRegistryChangeEvent changeEvent) {
		// Checked here rather than in connectedProjectAreaRegistryChanged because dispose() may
		// run between posting and running.
		if (fDisposed)
			return;

		// For this event type, all three listeners of the event's project area are removed.
		if (changeEvent.getType() == 2) {
			IProjectAreaHandle projectAreaHandle = changeEvent.getProjectAreaHandle();
			removeDefinitionRecordListeners(projectAreaHandle);
			removeEngineItemListener(projectAreaHandle);
			removeJoinedItemListener(projectAreaHandle);
		} else if (changeEvent.getType() == 0) {
			IConnectedProjectAreaRegistry registry = fBuildDomain.getConnectedProjectAreaRegistry();
			
			List<IProjectAreaHandle> registeredList = null;
			// The keys are copied under the lock and removed outside it, because the remove
			// methods change the map and call into the repository.
			synchronized (this) {
				registeredList = new ArrayList<IProjectAreaHandle>(fDefinitionRecordListeners.keySet());
			}
			for (IProjectAreaHandle projectAreaHandle: registeredList) {
				if (!registry.isConnectedProjectArea(projectAreaHandle)) {
					removeDefinitionRecordListeners(projectAreaHandle);
				}
			}

			synchronized (this) {
				registeredList = new ArrayList<IProjectAreaHandle>(fEngineItemListeners.keySet());	
			}
			for (IProjectAreaHandle projectAreaHandle: registeredList) {
				if (!registry.isConnectedProjectArea(projectAreaHandle)) {
					removeEngineItemListener(projectAreaHandle);
				}
			}

			synchronized (this) {
				registeredList = new ArrayList<IProjectAreaHandle>(fBuildItemListeners.keySet());	
			}
			for (IProjectAreaHandle projectAreaHandle: registeredList) {
				if (!registry.isConnectedProjectArea(projectAreaHandle)) {
					removeJoinedItemListener(projectAreaHandle);
				}
			}
		}
	}

	/**
	 * Add engine changed listener
	 * 
	 * @param projectAreaHandle
	 *            Listen for this project area engine changed events.
	 * @param listener
	 *            Listener to be added.
	 */
	private void addEngineItemListener(IProjectAreaHandle projectAreaHandle, AbstractBuildDefinitionChangeListener listener) {
		// The listener is kept in fEngineItemListeners by the caller; this method only registers
		// it with the repository.
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		repository.itemManager().addItemChangeListener(IBuildEngine.ITEM_TYPE, listener);
	}

	/**
	 * Remove engine changed listener for project area.
	 * 
	 * @param projectAreaHandle
	 *            Remove listener from this project area.
	 */
	private void removeEngineItemListener(IProjectAreaHandle projectAreaHandle) {
		AbstractBuildDefinitionChangeListener oldEngineListener;
		synchronized (this) {
			oldEngineListener = fEngineItemListeners.remove(projectAreaHandle);	
		}
		if (oldEngineListener != null) {
			removeEngineItemListener(projectAreaHandle, oldEngineListener);
		}
	}

	/**
	 * Remove engine changed listener from project area.
	 * 
	 * @param projectAreaHandle
	 *            Remove listener from this project area.
	 * @param listener
	 *            Listener to be removed.
	 */
	private void removeEngineItemListener(IProjectAreaHandle projectAreaHandle,
			AbstractBuildDefinitionChangeListener listener) {
		// Must use the same item type as addEngineItemListener.
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		repository.itemManager().removeItemChangeListener(IBuildEngine.ITEM_TYPE, listener);
	}

	/**
	 * Add listeners for item change events for folders and build definitions
	 * 
	 * @param projectAreaHandle Listen for this project area's item changed events
	 * @param listener Listener to be added
	 */
	private void addJoinedItemListener(IProjectAreaHandle projectAreaHandle, BuildDomainJoinedItemsChangeListener listener) {
		// Recorded before registering, matching the order in removeJoinedItemListener.
		synchronized (this) {
			fBuildItemListeners.put(projectAreaHandle, listener);	
		}
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		repository.itemManager().addItemChangeListener(IBuildDefinition.ITEM_TYPE, listener);
		repository.itemManager().addItemChangeListener(IBuildFolder.ITEM_TYPE, listener);
		repository.itemManager().addItemChangeListener(IBuildFolderEntry.ITEM_TYPE, listener);
	}

	/**
	 * Remove all listeners.
	 */
	private void disposeListeners() {
		// The registry listener goes first so no new registry events arrive while the maps are
		// being emptied.
		fBuildDomain.getConnectedProjectAreaRegistry().removeListener(this);

		List<IProjectAreaHandle> projectAreaHandles;
		// Keys are copied under the lock because each remove call changes the map being walked.
		synchronized (this) {
			projectAreaHandles = new ArrayList<IProjectAreaHandle>(fDefinitionRecordListeners.keySet());
		}
		for (IProjectAreaHandle projectAreaHandle: projectAreaHandles) {
			removeDefinitionRecordListeners(projectAreaHandle);
		}

		synchronized (this) {
			projectAreaHandles = new ArrayList<IProjectAreaHandle>(fEngineItemListeners.keySet());
		}
		for (IProjectAreaHandle projectAreaHandle: projectAreaHandles) {
			removeEngineItemListener(projectAreaHandle);
		}
		
		synchronized (this) {
			projectAreaHandles = new ArrayList<IProjectAreaHandle>(fBuildItemListeners.keySet());
		}
		for (IProjectAreaHandle projectAreaHandle: projectAreaHandles) {
			removeJoinedItemListener(projectAreaHandle);
		}
	}

	protected AbstractTreeViewer getTreeViewer() {
		return fViewer;
	}
	
	protected BuildDomain getBuildDomain() {
		return fBuildDomain;
	}
	
	/**
	 * Uses the node's own repository, not the project area's origin.
	 */
	private ITeamBuildRecordClient getTeamBuildRecordClient(BuildDomainQueryNode element) {
		ITeamRepository teamRepository = element.getTeamRepository();
		ITeamBuildRecordClient client = (ITeamBuildRecordClient) teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
		return client;
	}
	
	/**
	 * The field changes at once, but the next root fetch reloads it from the show_build_folders
	 * preference.
	 */
	public void showFolders(boolean showFolders) {
		fShowFolders = showFolders;
		
		// The whole tree is refreshed on the display thread, so root children are fetched again.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (getTreeViewer() == null || getTreeViewer().getControl().isDisposed())
					return;
				
				getTreeViewer().refresh();
			}
		});
	}
}
