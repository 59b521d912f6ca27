/*
 * Supplies the tree structure for a JFace TreeViewer that shows a local workspace's pending
 * changes, remote activities, baselines, gap-resolution port nodes and patches. getChildren
 * expands each element by its runtime type, from the IComponentSyncModel root down to individual
 * changes and patch operations. getParent walks that structure back upward, and hasChildren
 * decides whether an expander is drawn, often without building the child list. inputChanged
 * records the viewer and the root model, and getParent reads that model back for PatchModel nodes.
 * The optional LocalConfiguration only decides whether a component's activity sources pass through
 * LocalConfiguration's static visibility filter.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISourceChangeSet;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.OfflineManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortsContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortChangesContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeParentNode;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.rcp.core.patches.PatchFile;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.filesystem.ui.changes.configuration.LocalConfiguration;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Each public method dispatches on the element's runtime type with instanceof chains, so the order
 * of branches matters wherever one object could match several interfaces.
 */
public class LocalWorkspaceChangesViewContentProvider implements ITreeContentProvider {
	
	/**
	 * Set by inputChanged from the viewer handed in; the cast there requires that viewer to be a
	 * TreeViewer.
	 */
	TreeViewer viewer;
	/**
	 * The current input when it is an IComponentSyncModel, otherwise null; getParent returns it as
	 * the parent of a PatchModel node.
	 */
	IComponentSyncModel model;
    /**
     * Only tested for null: when present, component activity sources come from
     * LocalConfiguration.getVisibleActivitySources, otherwise the component's full unfiltered list
     * is used.
     */
    LocalConfiguration localConfiguration;
    
    /**
     * Delegates with a null configuration, so component nodes built by this instance list every
     * activity source without the visibility filter.
     */
    public LocalWorkspaceChangesViewContentProvider() {
        this(null);
    }
    
	public LocalWorkspaceChangesViewContentProvider(LocalConfiguration localConfiguration) {
		this.localConfiguration = localConfiguration;
	}
	
	/**
	 * Builds the children of one node by matching its type; any type not matched falls through to
	 * an empty array, so the viewer treats that node as a leaf.
	 */
	public Object[] getChildren(Object parentElement) {
	    
	    // A plain Collection input is copied element by element into an array, so a list can serve
	    // as the viewer's input and its items become top-level nodes.
	    if(parentElement instanceof Collection) {
	        Collection collection = (Collection) parentElement;
	        return collection.toArray(new Object[collection.size()]);
	    } else if(parentElement instanceof IComponentSyncModel) {
			IComponentSyncModel model = (IComponentSyncModel) parentElement;
			List children = new ArrayList();
			// Unreachable workspaces are added first, so they appear above the reachable workspace
			// contexts at the root.
			children.addAll(OfflineManager.getInstance().getUnreachableWorkspaces(true));
			IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
			List<IWorkspaceSyncContext> workspaceSyncContexts= Arrays.asList(model.getWorkspaceSyncContexts());
			// With untracked workspaces excluded, a context is kept only when the active workspace
			// manager tracks its resolved workspace; otherwise every context from the model is
			// added in model order.
			if (LocalConfiguration.excludeUntrackedWorkspaces()) {
				for (IWorkspaceSyncContext wsc: workspaceSyncContexts) {
					if (manager.isWorkspaceTracked(wsc.getLocal().getResolvedWorkspace())) {
						children.add(wsc);
					}
				}
			} else {
				children.addAll(workspaceSyncContexts);
			}
			// The shared default patch model is appended last, and only when it holds something;
			// hasChildren for PatchModel applies the same emptiness test.
			if (! PatchModel.getDefault().isEmpty()) {
				children.add(PatchModel.getDefault());
			}
			return children.toArray();
		} else if (parentElement instanceof OfflineManager.UnreachableWorkspace) {
			OfflineManager.UnreachableWorkspace workspace= (OfflineManager.UnreachableWorkspace)parentElement;
			// An unreachable workspace expands to the descriptors OfflineManager keeps for it.
			return OfflineManager.getInstance().getUnreachableDescriptors(workspace).toArray();
		} else if (parentElement instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext context = (IWorkspaceSyncContext) parentElement;
			// Components under a workspace pass through LocalConfiguration's visibility filter;
			// hasChildren uses the same call, so the expander matches the children.
			return LocalConfiguration.getVisibleComponentSyncContexts(context);
		} else if (parentElement instanceof IComponentSyncContext) {
			IComponentSyncContext componentSyncContext = (IComponentSyncContext) parentElement;
			List<Object> children = new ArrayList<Object>();
			
			List<IComponentSyncContext> subComponents = componentSyncContext.getChildren();
			// Sub-components are filtered by four configuration switches: disconnected components,
			// components without changes, the sources flag and added or removed components.
			List<IComponentSyncContext> filterComponentSyncContexts = ComponentSyncUtil.filterComponentSyncContexts(subComponents,
					LocalConfiguration.excludeDisconnectedComponents(),
					LocalConfiguration.excludeComponentsWithNoChanges(),
					LocalConfiguration.getSourcesFlag(),
					LocalConfiguration.excludeAddedRemovedComponents());
			children.addAll(filterComponentSyncContexts);

			// show gap resolution nodes if property is set
			try
			{
			    // Boolean.parseBoolean yields false for a missing property or any value other than
			    // "true" (ignoring case), so port nodes are off unless the property is explicitly
			    // set to true.
			    String showPortNodes = System.getProperty("com.ibm.team.filesystem.ide.ui.allowGapResolutionInPendingChangesView");
			    if (Boolean.parseBoolean(showPortNodes))
			    {
				    ComponentSyncInfo info = componentSyncContext.getComponentSyncInfo();
				    IWorkspaceConnection wc = info.getLocalWorkspaceConnection();
				    ITeamRepository repo = wc.teamRepository();
				    IWorkspaceHandle workspace = wc.getResolvedWorkspace();
				    IComponentHandle component = info.getComponent();
			    	
			    	// The cached port node is fetched first but added only when the cache reports
			    	// port data for this repository, workspace and component.
			    	PortsNode node = PortsCacheManager.getInstance().getPortNode(repo, workspace, component);
			    	if (PortsCacheManager.getInstance().hasPortData(repo, workspace, component))
			    	{
			        	children.add(node);
			    	}
			    }
			} catch (SecurityException se) {
			    // ignore
			}
			
			// Children end up ordered as sub-components, then the optional ports node, then
			// activity sources.
			List activitySources = localConfiguration != null
					? LocalConfiguration.getVisibleActivitySources(componentSyncContext)
					: componentSyncContext.getActivitySources();
			// A null source list is tolerated and simply adds nothing.
			if (activitySources != null)
				children.addAll(activitySources);
			return children.toArray();
		}
		else if (parentElement instanceof PortsNode)
		{
			// Each of the two containers is shown only when it has content: the current container
			// needs a current port node and the pending container needs at least one pending port.
			PortsNode portNode = (PortsNode)parentElement;
			List<Object> children = new ArrayList<Object>();
		
			CurrentPortContainerNode currentPortContainerNode = portNode.getChildCurrentPortContainerNode();
			if (currentPortContainerNode.getChildCurrentPortNode() != null)
			{
				children.add(currentPortContainerNode);
			}
			
			PendingPortsContainerNode pendingPortsContainerNode = portNode.getChildPendingPortsContainerNode();
			if (pendingPortsContainerNode.getChildPendingPorts().size() > 0)
			{
				children.add(pendingPortsContainerNode);
			}
			
			return children.toArray();
		}
		else if (parentElement instanceof CurrentPortContainerNode)
		{
			CurrentPortContainerNode currentPortContainerNode = (CurrentPortContainerNode)parentElement;
			List<Object> children = new ArrayList<Object>();
			if (currentPortContainerNode.getChildCurrentPortNode() != null)
			{
				children.add(currentPortContainerNode.getChildCurrentPortNode());
			}
			return children.toArray();
		}
		else if (parentElement instanceof CurrentPortNode)
		{
			CurrentPortNode currentPortNode = (CurrentPortNode)parentElement;
			List<Object> children = new ArrayList<Object>();
			// The port-changes container is skipped and its child nodes are shown directly under
			// the current port; getParent skips the same level when walking up.
			children.addAll(currentPortNode.getPortChanges().getChildNodes());
			return children.toArray();
		}
		else if (parentElement instanceof VersionableChangeParentNode)
		{
			VersionableChangeParentNode versionableParentNode = (VersionableChangeParentNode)parentElement;
			List<Object> children = new ArrayList<Object>();
			children.addAll(versionableParentNode.getChildNodes());
			return children.toArray();
		}
		else if (parentElement instanceof VersionableChangeNode)
		{
			VersionableChangeNode versionableNode = (VersionableChangeNode)parentElement;
			List<Object> children = new ArrayList<Object>();
			children.addAll(versionableNode.getChildVersionableChangeNodes());
			// Nested versionable nodes come before change-detail nodes.
			children.addAll(versionableNode.getChildChangeDetailNodes());
			return children.toArray();
		}
		else if (parentElement instanceof PendingPortsContainerNode)
		{
			PendingPortsContainerNode node = (PendingPortsContainerNode)parentElement;
			List<Object> children = new ArrayList<Object>();
			children.addAll(node.getChildPendingPorts());
			return children.toArray();
		}
		else if (parentElement instanceof IActivitySource) {
			IActivitySource source = (IActivitySource) parentElement;
			List children = new ArrayList();
			// Activities are listed before baselines.
			children.addAll(source.getActivities());
			children.addAll(source.getBaselines());
			return children.toArray();
		} else if (parentElement instanceof IRemoteActivity) {
			IRemoteActivity activity = (IRemoteActivity) parentElement;
			
			List subcomponentChanges = activity.getSubcomponentChanges();
			List<IActivityFolder> folders = new ArrayList<IActivityFolder>();
			// For an active change set every folder is shown; otherwise folders in which all files
			// are inaccessible are removed first.
			if(activity.getChangeSet() != null && activity.getChangeSet().isActive()) {
				folders = activity.getFolders();
			} else {
				folders = ComponentSyncUtil.removeFoldersWithAllInaccessibleFile(activity);
			}
			
			List workItems = activity.getWorkItems();
			List calmLinks = activity.getOslcLinks();
			ISourceChangeSet sourceChangeSet = activity.getSourceChangeSet();
			ISourceChangeSet originalSourceChangeSet = activity.getOriginalSourceChangeSet();
			
			List<Object> children = new ArrayList<Object>();
			// Order under an activity: sub-component changes, folders, work items, OSLC links,
			// then the source change set and the original source change set when present.
			children.addAll(subcomponentChanges);
			children.addAll(folders);
			children.addAll(workItems);
			children.addAll(calmLinks);
			if (sourceChangeSet != null)
				children.add(sourceChangeSet);
			if (originalSourceChangeSet != null)
				children.add(originalSourceChangeSet);
			return children.toArray();
		} else if (parentElement instanceof IBaselineGroup) {
			IBaselineGroup group = (IBaselineGroup) parentElement;
			// Resolution is requested on expansion if getResolve reports it has not been asked for
			// yet.
			if (! group.getResolve()) {
				ComponentBaselineUtil.resolve(group);
			}
			// While the group is still unresolved, a single message string is returned as a
			// placeholder child instead of activities.
			return
				! group.isResolved() ?
					new String[] {Messages.LocalWorkspaceChangesViewContentProvider_0}
					: group.getActivities().toArray();
		} else if (parentElement instanceof ILocalChangeSource) {
			ILocalChangeSource source = (ILocalChangeSource) parentElement;
			return source.getFolders().toArray();
		} else if (parentElement instanceof ILocalFolder) {
			ILocalFolder localFolder = (ILocalFolder) parentElement;
			ILocalChangeSource source = localFolder.getLocalChangeSource();
			// A local folder does not hold its changes itself; they are fetched from its owning
			// change source.
			return source.getLocalChanges(localFolder).toArray();
		} else if (parentElement instanceof IActivityFolder) {
			IActivityFolder folder = (IActivityFolder) parentElement;
			return folder.getChanges().toArray();
		} else if (parentElement instanceof IUnresolvedSource) {
			IUnresolvedSource source = ((IUnresolvedSource)parentElement);
			return source.getChildren().toArray();
		} else if (parentElement instanceof IUnresolvedFolder) {
			IUnresolvedFolder folder = (IUnresolvedFolder) parentElement;
			return folder.getChildren().toArray();
		} else if (parentElement instanceof PatchModel) {
			PatchModel patchModel = (PatchModel) parentElement;
			Collection<Patch> patches = patchModel.getPatches();
			// Patches are returned in the collection's iteration order.
			return patches.toArray( new Patch[patches.size()]);
		} else if (parentElement instanceof Patch) {
			Patch patch = (Patch) parentElement;
			// A patch expands into the directory nodes that PatchedDirectory builds for it.
			return PatchedDirectory.getDirectoriesFor(patch);
		} else if (parentElement instanceof PatchedDirectory) {
			PatchedDirectory dir = (PatchedDirectory) parentElement;
			Collection<PatchFile> files = dir.getFiles();
			
			// Op handles from every file in the directory are flattened into one list in file
			// order, so PatchFile nodes are never returned as children here.
			List<PatchOpHandle> result = NewCollection.arrayList();
			for (PatchFile file : files) {
				result.addAll( file.getOpHandles());
			}
			
			return result.toArray(new PatchOpHandle[result.size()]);
		} else {
			return new Object [0];
		}
	}

	/**
	 * The input is expanded like any other parent; for example, an IComponentSyncModel input
	 * yields unreachable workspaces, workspace contexts and possibly the patch model as the roots.
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/**
	 * Returns the logical parent of an element, or null when the type is not handled or the parent
	 * cannot be found.
	 */
	public Object getParent(Object element) {
		if (element instanceof IWorkspaceSyncContext) {
			return ((IWorkspaceSyncContext) element).getComponentSyncModel();
		} else if (element instanceof IComponentSyncContext) {
			return ((IComponentSyncContext) element).getWorkspaceSyncContext();
		} else if (element instanceof CurrentPortNode) {
			CurrentPortNode node = (CurrentPortNode)element;
			return node.getParentNode();
		}
		else if (element instanceof PendingPortsContainerNode) {
			PendingPortsContainerNode node = (PendingPortsContainerNode)element;
			return node.getParentNode();
		}
		else if (element instanceof VersionableChangeParentNode) {
			VersionableChangeParentNode versionableParentNode = (VersionableChangeParentNode)element;
			AbstractPortNode parentNode = versionableParentNode.getParentNode();
			// A PortChangesContainerNode parent is replaced by its own parent, because getChildren
			// lists version nodes directly under the CurrentPortNode.
			if (parentNode instanceof PortChangesContainerNode)
			    return ((PortChangesContainerNode)parentNode).getParentNode();
			return parentNode;
		}
		else if (element instanceof VersionableChangeNode) {
			VersionableChangeNode versionableNode = (VersionableChangeNode)element;
			return versionableNode.getParentNode();
		}
		else if (element instanceof AbstractChangeDetailNode) {
			AbstractChangeDetailNode changeDetailNode = (AbstractChangeDetailNode)element;
			return changeDetailNode.getParentNode();
		}
		else if (element instanceof PendingPortNode) {
			PendingPortNode pendingPortNode = (PendingPortNode)element;
			return pendingPortNode.getParentNode();
		}
		else if (element instanceof ILocalChangeSource) {
			return ((ILocalChangeSource) element).getModel();
		} else if (element instanceof IActivitySource) {
			return ((IActivitySource) element).getModel();
		} else if (element instanceof IRemoteActivity) {
			IRemoteActivity activity = (IRemoteActivity) element;
			// An activity listed directly under its source belongs to that source; any other
			// activity is assumed to sit inside a baseline group, which ComponentSyncUtil looks
			// up.
			if (activity.getActivitySource().getActivities().contains(activity))
				return activity.getActivitySource();
			return ComponentSyncUtil.getBaselineGroup(activity);
		} else if (element instanceof IBaselineGroup) {
			return ((IBaselineGroup) element).getActivitySource();
		} else if (element instanceof IRemoteChangeSummary) {
			IRemoteChangeSummary change = (IRemoteChangeSummary) element;
			// A remote change's parent is the folder that ComponentSyncUtil finds for it.
			return ComponentSyncUtil.findFolder(change);
		} else if (element instanceof IFileSystemWorkItem) {
			IFileSystemWorkItem item = (IFileSystemWorkItem) element;
			return item.getActivity();
		} else if (element instanceof OslcLinkWrapper) {
			OslcLinkWrapper wrapper=(OslcLinkWrapper)element;
			return wrapper.getParent();
		} else if (element instanceof ISourceChangeSet) {
			ISourceChangeSet node = (ISourceChangeSet) element;
			return node.getRemoteActivity();
		} else if (element instanceof ISubcomponentChange) {
			ISubcomponentChange node = (ISubcomponentChange) element;
			return node.getRemoteActivity();
		} else if (element instanceof IActivityFolder) {
			IActivityFolder folder = (IActivityFolder) element;
			return folder.getParent();
		} else if (element instanceof ILocalFolder) {
			ILocalFolder folder = (ILocalFolder) element;
			return folder.getParent();
		} else if (element instanceof IUnresolvedSource) {
			IUnresolvedSource source = (IUnresolvedSource) element;
			return source.getModel();
		} else if (element instanceof IUnresolvedFolder) {
			IUnresolvedFolder folder = (IUnresolvedFolder) element;
			return folder.getParent();
		} else if (element instanceof ILocalChange) {
			ILocalChange localChange = (ILocalChange) element;
			// Local changes and conflict items carry no parent reference here, so
			// ComponentSyncUtil searches for the node that contains them.
			return ComponentSyncUtil.findParent(localChange);
		} else if (element instanceof IConflictItem) {
			IConflictItem conflictItem = (IConflictItem) element;
			return ComponentSyncUtil.findParent(conflictItem);
		} else if (element instanceof ILocalConflictItem) {
			ILocalConflictItem conflictItem = (ILocalConflictItem) element;
			return conflictItem.getParent();
		}else if (element instanceof PatchModel) {
            // The root model remembered by inputChanged is returned, which is null when the
            // viewer's input is not an IComponentSyncModel.
            return model;
            
		} else if (element instanceof Patch) {
			Patch patch = (Patch) element;
			return patch.getModel();
		} else if (element instanceof PatchedDirectory) {
			PatchedDirectory dir = (PatchedDirectory) element;
			// The directory's path object is returned as its parent.
			return dir.getPath();
		} else if (element instanceof PatchFile) {
			PatchFile file = (PatchFile) element;
			// A file maps to the directory node that PatchedDirectory derives for it.
			return PatchedDirectory.forFile( file);
		} else if (element instanceof PatchOpHandle) {
			PatchOpHandle op = (PatchOpHandle) element;
			
			// The op's parent is found by looking its file path up in its patch; if either the
			// patch or that file is missing, execution drops to the null return.
			Patch patch = op.getPatch();
			if (patch != null) {
				PatchFile file = patch.getFile(op.getFilePath());
				if (file != null) {
					return PatchedDirectory.forFile( file);
				}
			}
		}
		return null;
	}

	/**
	 * Answers whether an expander is shown; several branches return true without computing
	 * children, so expanding such a node may reveal nothing.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof IWorkspaceSyncContext) {
			// Uses the same visibility filter as getChildren, so a workspace with no visible
			// components shows no expander.
			if ( LocalConfiguration.getVisibleComponentSyncContexts((IWorkspaceSyncContext)element).length > 0)
				return true;
			return false;
		} else if (element instanceof OfflineManager.UnreachableWorkspace) {
			// Unreachable workspaces always report children; their descriptors are loaded only on
			// expansion.
			return true;
		} else if (element instanceof IComponentSyncContext) {
			IComponentSyncContext componentSyncContext = (IComponentSyncContext) element;
			ComponentSyncInfo info = componentSyncContext.getComponentSyncInfo();
			IWorkspaceConnection wc = info.getLocalWorkspaceConnection();
		    ITeamRepository repo = wc.teamRepository();
		    IWorkspaceHandle workspace = wc.getResolvedWorkspace();
		    IComponentHandle component = info.getComponent();
			// Pending ports in the cache are enough to report children, and this check does not
			// read the system property that getChildren reads.
			if (PortsCacheManager.getInstance().hasPendingPorts(repo, workspace, component))
				return true;
			// Same choice of filtered or unfiltered activity sources as getChildren makes.
			List activitySources = localConfiguration != null
					? LocalConfiguration.getVisibleActivitySources(componentSyncContext)
					: componentSyncContext.getActivitySources();
			if (activitySources != null && activitySources.size() > 0)
				return true;
			// With no pending ports and no activity sources, the result depends only on whether
			// any sub-components exist, taken before the configuration filters are applied.
			return ! componentSyncContext.getChildren().isEmpty();
		} else if (element instanceof PortsNode) {
			PortsNode portNode = (PortsNode)element;
			CurrentPortContainerNode currentPortContainerNode = portNode.getChildCurrentPortContainerNode();
			if (currentPortContainerNode.getChildCurrentPortNode() != null)
			{
				return true;
			}
			PendingPortsContainerNode pendingPortsContainerNode = portNode.getChildPendingPortsContainerNode();
			if (pendingPortsContainerNode.getChildPendingPorts().size() > 0)
			{
				return true;
			}
			return false;
		} else if (element instanceof CurrentPortContainerNode) {
			CurrentPortContainerNode currentPortContainerNode = (CurrentPortContainerNode)element;
			if (currentPortContainerNode.getChildCurrentPortNode() != null)
			{
				return true;
			}
			return false;
		} else if (element instanceof CurrentPortNode) {
			CurrentPortNode currentPortNode = (CurrentPortNode)element;
			if (currentPortNode.getPortChanges().getChildNodes().size() > 0)
			{
				return true;
			}
			return false;
		} else if (element instanceof PendingPortsContainerNode) {
			PendingPortsContainerNode node = (PendingPortsContainerNode)element;
			if (node.getChildPendingPorts().size() > 0)
			{
				return true;
			}
			return false;
		}
		else if (element instanceof VersionableChangeParentNode) {
			VersionableChangeParentNode versionableParentNode = (VersionableChangeParentNode)element;
			if (versionableParentNode.getChildNodes().size() > 0)
			{
				return true;
			}
			return false;
		}
		else if (element instanceof VersionableChangeNode) {
			VersionableChangeNode versionableNode = (VersionableChangeNode)element;
			if (versionableNode.getChildVersionableChangeNodes().size() > 0 || versionableNode.getChildChangeDetailNodes().size() > 0)
			{
				return true;
			}
			return false;
		}
		else if (element instanceof AbstractChangeDetailNode) {
			// Change-detail and pending-port nodes are leaves.
			return false;
		}
		else if (element instanceof PendingPortNode) {
			return false;
		}
		else if (element instanceof IActivitySource) {
			IActivitySource source = (IActivitySource) element;
			// The source's own size count decides whether it can expand.
			if (source.size() > 0) {
				return true;
			}
			else {
				return false;
			}
		} else if (element instanceof IRemoteActivity) {
			IRemoteActivity activity = (IRemoteActivity) element;
			// The checks short-circuit, so the accessible-folder lookup and the model's isActive
			// query run only when none of the earlier lists or change sets gives a result.
			if (
					activity.getSubcomponentChanges().size() > 0 ||
					activity.getOslcLinks().size() > 0 ||
					activity.getWorkItems().size() > 0 ||
					activity.getSourceChangeSet() != null ||
					activity.getOriginalSourceChangeSet() != null ||
					(ComponentSyncUtil.getAccessibleFolders(activity).size() != 0) || 
					activity.getActivitySource().getModel().isActive(activity)
				)
				return true;
			return false;
		} else if (element instanceof IBaselineGroup) {
			IBaselineGroup group = (IBaselineGroup) element;
			// An unresolved group reports true so the user can expand it, which is what triggers
			// resolution in getChildren.
			return
				group.isResolved() ? ! group.getActivities().isEmpty() : true;
		} else if (element instanceof ILocalChangeSource) {
			ILocalChangeSource source = (ILocalChangeSource) element;
			// The expander for a local change source depends on the pending list
			// LocalConfiguration derives from its model, not on the source's folders.
			return ! LocalConfiguration.getPending(source.getModel()).isEmpty();
		} else if (element instanceof IActivityFolder) {
			// Folder and unresolved nodes report children without checking their contents.
			return true;
		} else if (element instanceof ILocalFolder) {
			return true;
		} else if (element instanceof PatchedDirectory) {
			return true;
		} else if (element instanceof IUnresolvedSource) {
			return true;
		} else if (element instanceof IUnresolvedFolder) {
			return true;
		} else if (element instanceof PatchModel) {
			// Checks the shared default patch model rather than the element passed in, matching
			// how getChildren adds that default model at the root.
			return	! PatchModel.getDefault().isEmpty();
		} else if (element instanceof Patch) {
			Patch patch = (Patch) element;
			return ! patch.isEmpty();
		} else if (element instanceof PatchedDirectory) {
			PatchedDirectory dir = (PatchedDirectory) element;
			return ! dir.isEmpty();
		} else if (element instanceof PatchFile) {
			PatchFile file = (PatchFile) element;
			return	! file.isEmpty();
		} else if (element instanceof PatchOpHandle) {
			// Patch operations are leaves, and so is any unrecognised type.
			return	false;
		} else {
			return false;
		}
	}

	/**
	 * Holds no resources of its own, so there is nothing to release.
	 */
	public void dispose() {
	}

	/**
	 * The viewer cast throws ClassCastException for a viewer that is not a TreeViewer. The model
	 * is cleared for any other input so getParent does not return a stale root.
	 */
	public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TreeViewer) viewer;
		if (newInput instanceof IComponentSyncModel) {
			model =  (IComponentSyncModel) newInput;
		} else {
			model = null;
		}
	}
}
