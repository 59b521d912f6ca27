package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.common.IContentChangeDetail;
import com.ibm.team.filesystem.common.IContentTypeChangeDetail;
import com.ibm.team.filesystem.common.IEncodingChangeDetail;
import com.ibm.team.filesystem.common.IExecutableBitChangeDetail;
import com.ibm.team.filesystem.common.ILineDelimiterChangeDetail;
import com.ibm.team.filesystem.common.ISymbolicLinkChangeDetail;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IChangeSetSource;
import com.ibm.team.scm.common.IChangeSetSourcesPage;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IMoveChangeDetail;
import com.ibm.team.scm.common.IPropertyChangeDetail;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Utility to assist in the creation and manipulation of nodes in the ports model.
 * 
 * These methods are used to fetch the ports model data from the server and create the tree node structures.
 */
public class PortNodesUtil {
	
	/**
	 * Grouping path used for changes whose parent path hint is null.
	 */
	public static final String MISSING_FOLDER_LABEL = Messages.PortNodesUtil_MISSING_FOLDER_LABEL;
	
	/**
	 * Upper bound on entries requested in one accept-queue fetch.
	 */
	public static final int MAX_PENDING_PORTS_TO_FETCH = 1024;
	
	/**
	 * Separator placed between path segments by getPathString.
	 */
	public static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$

	
	/**
	 * Method to fetch the various current port objects from the server and create a 
	 * CurrentPortContainerNode with all the child nodes.
	 * 
	 * @param workspaceConnection The IWorkspaceConnection
	 * @param component The IComponent
	 * @param refreshFlag See ITeamRepository$RefreshOptions for valid values
	 * @param monitor The IProgressMonitor
	 * @return CurrentPortContainerNode
	 * @throws TeamRepositoryException
	 */
	public static CurrentPortContainerNode getCurrentPortContainerNode(IWorkspaceConnection workspaceConnection, IComponent component, int refreshFlag,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		// startTime is only set while tracing is on, and logEnd below is guarded by the same flag.
		long startTime = 0;
		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
			startTime = ModelUtil.logBegin("PortNodesUtil#getCurrentPortContainerNode");   //$NON-NLS-1$ 
		}
		// Three units of work: the target change set fetch, the source change set fetch and
		// building the change nodes. A fetch that is skipped leaves its unit unused until done()
		// below.
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		CurrentPortNode currentPortNode = null;
		//Get the current port object
		ICurrentPatch currentPort = workspaceConnection.getCurrentPatch(component);
		// With no current port the container is still returned, holding a null CurrentPortNode, so
		// callers always receive a container.
		if (currentPort != null) {//Current Port exists
			ITeamRepository repo = workspaceConnection.teamRepository();
			
			//Get the Target Change Set
			IChangeSetHandle targetChangeSetHandle = currentPort.getTargetChangeSet();
			IChangeSet targetChangeSet = null;
			if (targetChangeSetHandle != null) {
				IFetchResult targetChangeSetResult = repo.itemManager().fetchCompleteItemsPermissionAware(
						Arrays.asList(targetChangeSetHandle), refreshFlag, progress.newChild(1));
				// Only the first retrieved item is used. An empty result leaves the target change
				// set null instead of failing.
				targetChangeSet = (IChangeSet)((targetChangeSetResult.getRetrievedItems().size() == 0) ? null : targetChangeSetResult.getRetrievedItems().get(0));
			}
			//Get the source of the change set
			IChangeSetSource portSource = currentPort.getSource();
			
			//Change set source is a Change Set type
			IChangeSet sourceChangeSet = null;
			if (portSource.getChangeSet() != null) {
				IChangeSetHandle sourceChangeSetHandle = portSource.getChangeSet();
				if (sourceChangeSetHandle != null) {
					IFetchResult sourceChangeSetResult = repo.itemManager().fetchCompleteItemsPermissionAware(
							Arrays.asList(sourceChangeSetHandle), refreshFlag, progress.newChild(1));
					// Same rule as the target: nothing retrieved means a null source change set is
					// passed to the node.
					sourceChangeSet = (IChangeSet)((sourceChangeSetResult.getRetrievedItems().size() == 0) ? null : sourceChangeSetResult.getRetrievedItems().get(0));
				}
			}

			//Create the list of versioned change parent nodes
			PortChangesContainerNode portChangesNode = new PortChangesContainerNode(workspaceConnection, component,
					getVersionableChangeParentNodes(workspaceConnection, component, currentPort, progress.newChild(1)));
			
			//Create the current port node
			currentPortNode = new CurrentPortNode(workspaceConnection, component, targetChangeSet, portSource, sourceChangeSet, portChangesNode);
		}
		// Consumes any units left over when there is no current port or a handle was null.
		progress.done();
		
		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
			ModelUtil.logEnd("PortNodesUtil#getCurrentPortContainerNode", startTime);  //$NON-NLS-1$
		}
		//Return a container for the current port
		return new CurrentPortContainerNode(workspaceConnection, component, currentPortNode);	
	}
	
	/**
	 * Get the collection of versionable change parent nodes. They contain the versionable change nodes that represent the pending modifications to 
	 * and under each top level folder.
	 * 
	 * @param workspaceConnection The IWorkspaceConnection
	 * @param component The IComponent
	 * @param currentPort The current port object.
	 * @param monitor The IProgressMonitor
	 * @return List<VersionableChangeParentNode>
	 * @throws TeamRepositoryException
	 */
	private static List<VersionableChangeParentNode> getVersionableChangeParentNodes(IWorkspaceConnection workspaceConnection, IComponent component, 
			ICurrentPatch currentPort, IProgressMonitor monitor) throws TeamRepositoryException {
		
		//Create the list of versionable change nodes
		List<VersionableChangeNode> versionableChangeNodes = getVersionableChangeNodes(workspaceConnection, component, currentPort, monitor);
		
		//Create temp hashes to hold the values while the tree is built up
		// 1. A map of parent folder names to their respective parent nodes.
		Map<String, VersionableChangeParentNode> pathToParentNode = new HashMap<String, VersionableChangeParentNode>();
		// 2. A map of parent folders UUIDs to their respective parent nodes.
		Map<UUID, VersionableChangeParentNode> uuidToParentNode = new HashMap<UUID, VersionableChangeParentNode>();

		//Process the list of versionable change nodes
		for (VersionableChangeNode childNode : versionableChangeNodes) {
			// Grouping rule: a change is keyed by its parent item id, taken from the parent handle
			// or else from the change it depends on. It is keyed by its joined parent path only
			// when both are null, so two changes under the same path with different ids land in
			// different groups.
			IVersionableChange versionableChange = childNode.getVersionableChange();
			//Get the parent path
			String[] parentPaths = versionableChange.getParentPathHint();

			//Set the parent path
			String parentPath = ((parentPaths == null) ? MISSING_FOLDER_LABEL : getPathString(parentPaths, true)); 
			
			//Get the parent handle, if it exists
			IVersionableHandle parentHandle = versionableChange.getParent();
			
			//Get the parent id
			UUID parentUUID = ((parentHandle != null) ? parentHandle.getItemId() :
						versionableChange.getDependsOnId());
			
			VersionableChangeParentNode parentNode = null;
			if (parentUUID != null) {
				parentNode = uuidToParentNode.get(parentUUID);
			} else { 
				parentNode= pathToParentNode.get(parentPath);
			}
			// The first change seen for a key creates the group and later changes with that key
			// are appended. parentPaths may be null here.
			if (parentNode == null) {
				parentNode= new VersionableChangeParentNode(workspaceConnection, component, parentPaths, parentUUID, new ArrayList<VersionableChangeNode>());
				if (parentUUID != null) {
					uuidToParentNode.put(parentUUID, parentNode);
				} else {
					pathToParentNode.put(parentPath, parentNode);
				}
			}
			parentNode.addChildNode(childNode);
		}

		//Build the list of parent nodes
		List<VersionableChangeParentNode> allParentNodes = new ArrayList<VersionableChangeParentNode>
			(pathToParentNode.size() + uuidToParentNode.size());
		// Path-keyed groups come first, then id-keyed groups. Order within each follows HashMap
		// iteration and is not stable between runs. Nodes attached beneath other nodes by
		// createMissingParentNodes are not grouped here.
		allParentNodes.addAll(pathToParentNode.values());
		allParentNodes.addAll(uuidToParentNode.values());
		return allParentNodes;
	}
	
	/**
	 * Get list of versionable change nodes for a list of pending modifications from the current port.  A versionable change node represents a pending
	 * modification to a file or folder that is under the top level folder (parent folder).
	 * 
	 * Versionable changes without a parent path hint that depend on another change and are flagged as moved get a tree of child
	 * versionable change nodes built from their child changes.
	 * 
	 * @param workspaceConnection The IWorkspaceConnection
	 * @param component The IComponent
	 * @param currentPort The current port
	 * @param monitor The IProgressMonitor
	 * @return List<VersionableChangeNode>
	 * @throws TeamRepositoryException
	 */
	private static List<VersionableChangeNode> getVersionableChangeNodes(IWorkspaceConnection workspaceConnection, 
			IComponent component,
			ICurrentPatch currentPort, IProgressMonitor monitor) throws TeamRepositoryException {

		//Master list of versionable change nodes
		List<VersionableChangeNode> versionableChangeNodes = new ArrayList<VersionableChangeNode>();
		//Get a list of IVersionableChanges for the current port and process each one
		Collection<IVersionableChange> portChanges = currentPort.getVersionableChanges();
		// Changes deferred until every other change has a node.
		List<IVersionableChange> nodesMissingParent = new ArrayList<IVersionableChange>();
		for (IVersionableChange versionableChange : portChanges) {
			//Save off versionable change objects that have no parent path hint
			if((versionableChange.getParentPathHint() == null) && (versionableChange.getDependsOnId() != null)) {
				// Only deferred changes with bit 0x40 in their flags are kept. A change with no
				// path hint and a depends-on id but without that bit gets no node at all.
				if((versionableChange.getFlags() & 0x40) != 0){
					nodesMissingParent.add(versionableChange);
				}
			} else { //Versionable change object has a parent path hint, so create the node
				// Changes with a path hint, or with no depends-on id, get a flat node right away.
				List<AbstractChangeDetailNode> changeDetails = getAbstractChangeDetailNodes(workspaceConnection, component, versionableChange);
				VersionableChangeNode node = new VersionableChangeNode(workspaceConnection, component, versionableChange, changeDetails);
				versionableChangeNodes.add(node);
			}
		}
		//Process the versionable change nodes that have no parent path hint
		SubMonitor progress = SubMonitor.convert(monitor, nodesMissingParent.size());
		// Each deferred change becomes a top-level node in the flat list. Its child changes are
		// attached beneath it, not added to the list.
		for (IVersionableChange versionableChangeMissingParent : nodesMissingParent) {
			//Create a collection of the change details
			List<AbstractChangeDetailNode> changeDetails = getAbstractChangeDetailNodes(workspaceConnection, component, versionableChangeMissingParent);
			
			//Create the versionable change node
			VersionableChangeNode versionableChangeNode = new VersionableChangeNode(workspaceConnection, component, 
					versionableChangeMissingParent, changeDetails);
			versionableChangeNodes.add(versionableChangeNode);
			
			//Traverse the children of the missing versionable change node object like a tree and add to the versionable change nodes list
			SubMonitor loopProgress = SubMonitor.convert(progress, 1).setWorkRemaining(versionableChangeMissingParent.getChildChanges().size());
			for(UUID childUUID : versionableChangeMissingParent.getChildChanges()) {
				createMissingParentNodes(workspaceConnection, component, currentPort, versionableChangeNode, childUUID, loopProgress.newChild(1));
			}
		}
		// Directly built nodes come first and deferred ones after, each in the iteration order of
		// the port's changes.
		return versionableChangeNodes;
	}
	
	/**
	 * Create nodes recursively for missing parent nodes. Create the children under the parent nodes.
	 * 
	 * @param workspaceConnection The IWorkspaceConnection
	 * @param component The IComponent
	 * @param currentPort The current port
	 * @param parentVersionableChangeNode The parent VersionableChangeNode
	 * @param portChangeUUID The child UUID of the parent node.
	 * @param monitor The IProgressMonitor
	 */
	private static void createMissingParentNodes(IWorkspaceConnection workspaceConnection, IComponent component,
				ICurrentPatch currentPort, VersionableChangeNode parentVersionableChangeNode, UUID portChangeUUID, 
				IProgressMonitor monitor) {

		//Retrieve the child versionable change
		IVersionableChange versionableChange = currentPort.getVersionableChange(portChangeUUID);
		//Build the versionable change node and then attach the child nodes to it.
		if(versionableChange != null) { //Retrieved the versionable change node successfully
			// Reached only when the id resolves to a change of this port. Unknown ids are skipped
			// without error.
			List<AbstractChangeDetailNode> changeDetails = getAbstractChangeDetailNodes(workspaceConnection, component, versionableChange);
			
			//Skip versionable changes that carry a move change detail.
			for(AbstractChangeDetailNode changeDetail : changeDetails){
				// A child with any move detail is dropped together with its whole subtree, since
				// the recursion below is never reached.
				if(changeDetail instanceof MoveChangeDetailNode){
					return;
				}
			}
			
			//Create the node and attach it to its parent node
			VersionableChangeNode versionableChangeNode = new VersionableChangeNode(workspaceConnection, component, versionableChange, changeDetails);
			parentVersionableChangeNode.addChildVersionableChangeNode(versionableChangeNode);
			
			//Traverse the children of the versionable change object like a tree
			SubMonitor progress = SubMonitor.convert(monitor, versionableChange.getChildChanges().size());
			// Recursion depth follows the nesting of child changes. Each child gets one unit of
			// this call's progress.
			for(UUID childUUID : versionableChange.getChildChanges()) {
				createMissingParentNodes(workspaceConnection, component, currentPort, versionableChangeNode, childUUID, progress.newChild(1));
			}
		}
	}
	
	/**
	 * Build the list of change detail nodes for all of the change details on a versionable change.
	 * 
	 * @param workspaceConnection The IWorkspaceConnection
	 * @param component The IComponent
	 * @param versionableChange The versionable change
	 * @return List<AbstractChangeDetailNode>
	 */
	@SuppressWarnings("deprecation")
	private static List<AbstractChangeDetailNode> getAbstractChangeDetailNodes(IWorkspaceConnection workspaceConnection, IComponent component, IVersionableChange versionableChange) {
		//Create a collection of the change details
		List<AbstractChangeDetailNode> nodes = new ArrayList<AbstractChangeDetailNode>();
		// Each detail maps to one node by the first interface it matches, in the order below.
		// Details matching none of them are dropped, so the result can be shorter than
		// getChanges().
		for(IChangeDetail change: versionableChange.getChanges()){
			AbstractChangeDetailNode node = null;

			// If a detail implements more than one of these interfaces, the earliest branch wins,
			// so reordering changes the node type.
			if (change instanceof IContentChangeDetail) {
				IContentChangeDetail contentChangeDetail = (IContentChangeDetail) change;
				node = new ContentChangeDetailNode(workspaceConnection, component, contentChangeDetail);
			}
			else if (change instanceof IMoveChangeDetail) {
				IMoveChangeDetail moveChangeDetail = (IMoveChangeDetail) change;
				node = new MoveChangeDetailNode(workspaceConnection, component, moveChangeDetail);
			}
			else if (change instanceof IPropertyChangeDetail) {
				IPropertyChangeDetail propertyChangeDetail = (IPropertyChangeDetail) change;
				node = new PropertyChangeDetailNode(workspaceConnection, component, propertyChangeDetail);
			}
			else if (change instanceof ISymbolicLinkChangeDetail) {
				ISymbolicLinkChangeDetail symbolicLinkChangeDetail = (ISymbolicLinkChangeDetail) change;
				node = new SymbolicLinkChangeDetailNode(workspaceConnection, component, symbolicLinkChangeDetail);
			}
			else if (change instanceof IExecutableBitChangeDetail) {
			    IExecutableBitChangeDetail changeDetail = (IExecutableBitChangeDetail) change;
			    node = new ExecutableBitChangeDetailNode(workspaceConnection, component, changeDetail);
			}
			
			/*
			 * The following change detail types are deprecated; they are still handled for change details that use them.
			 */
			else if (change instanceof IContentTypeChangeDetail) {
			    IContentTypeChangeDetail changeDetail = (IContentTypeChangeDetail) change;
			    node = new ContentTypeChangeDetailNode(workspaceConnection, component, changeDetail);
			}
			else if (change instanceof IEncodingChangeDetail) {
			    IEncodingChangeDetail changeDetail = (IEncodingChangeDetail) change;
			    node = new EncodingChangeDetailNode(workspaceConnection, component, changeDetail);
			}
			else if (change instanceof ILineDelimiterChangeDetail) {
			    ILineDelimiterChangeDetail changeDetail = (ILineDelimiterChangeDetail) change;
			    node = new LineDelimiterChangeDetailNode(workspaceConnection, component, changeDetail);
			}
			
			if(node != null){
				nodes.add(node);
			}
		}
		return nodes;
	}
	
	/**
	 * Method to fetch the pending ports objects from the repository and create a node and its children model
	 * @param workspaceConnection
	 * @param component
	 * @param refreshFlag see ITeamRepository$RefreshOptions for valid values
	 * @param monitor
	 * @return PendingPortsContainerNode
	 * @throws TeamRepositoryException
	 */
	public static PendingPortsContainerNode getPendingPortsContainerNode(IWorkspaceConnection workspaceConnection, IComponent component, int refreshFlag,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		long startTime = 0;
		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
			startTime = ModelUtil.logBegin("PortNodesUtil#getPendingPortsContainerNode");  //$NON-NLS-1$ 
		}
		// 100 units: 10 for the accept-queue fetch and 90 shared across the sources.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IChangeSetSourcesPage page = null; 
		// The count only sizes the list and decides whether to fetch at all. The number of nodes
		// comes from the fetched page.
		long numPendingPorts = workspaceConnection.getComponentInfo(component).numPendingPorts();
		List<PendingPortNode> pendingPortNodes = new ArrayList<PendingPortNode>((int)numPendingPorts);
		//Only fetch if there is something to fetch
		if(numPendingPorts > 0){
			// A single page from offset 0 with at most MAX_PENDING_PORTS_TO_FETCH entries; later
			// pending ports are not fetched.
			page = workspaceConnection.fetchFromAcceptQueue(component, 0, MAX_PENDING_PORTS_TO_FETCH, progress.newChild(10));
			SubMonitor loopProgress = SubMonitor.convert(progress, 90).setWorkRemaining(page.getChangeSetSources().size());
			for(IChangeSetSource source: page.getChangeSetSources()){
				// Source type 2 needs no fetch; its node is built from the source alone.
				if(source.getSourceType() == 2){
					PendingPortNode pendingPortNode = new PendingPortNode(workspaceConnection, component, source);
					pendingPortNodes.add(pendingPortNode);
				} else if(source.getSourceType() == 1){
					// Type 1 fetches its change set. If nothing is retrieved, that source gets no
					// node.
					IChangeSetHandle changeSetHandle = source.getChangeSet();
					ITeamRepository repo = workspaceConnection.teamRepository();
					IFetchResult sourceChangeSetResult = repo.itemManager().fetchCompleteItemsPermissionAware(
							Arrays.asList(changeSetHandle), refreshFlag, loopProgress.newChild(1));
					IChangeSet changeSet = (IChangeSet)((sourceChangeSetResult.getRetrievedItems().size() == 0) ? null : sourceChangeSetResult.getRetrievedItems().get(0));
					if(changeSet != null){
						PendingPortNode pendingPortNode = new PendingPortNode(workspaceConnection, component, source, changeSet);
						pendingPortNodes.add(pendingPortNode);
					}
				} else {
					// Any other type is logged and skipped, so one bad source does not stop the
					// rest.
					StatusUtil.log("com.ibm.team.filesystem.client", new IllegalStateException(NLS.bind("Unknown port source type: {0}",source.getClass().getName()))); //$NON-NLS-1$
				}
			}
		}
		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
			ModelUtil.logEnd("PortNodesUtil#getPendingPortsContainerNode", startTime);  //$NON-NLS-1$
		}
		// page is still null when the count was zero, and the container then receives a null page
		// and an empty list.
		return new PendingPortsContainerNode(workspaceConnection, component, page, pendingPortNodes);
	}
	
	/**
	 * Method to translate the path segment array into a path string.
	 * 
	 * @param path The array of path segment Strings
	 * @param ignoreFirstSeparator If true, do not put a separator before the first path segment
	 * @return the path name
	 */
	public static String getPathString(String[] path, boolean ignoreFirstSeparator) { 
		// Examples: {"a","b"} gives "a/b" with ignoreFirstSeparator true and "/a/b" with false. A
		// null or zero-length array gives "/".
		StringBuffer buffer = new StringBuffer(""); //$NON-NLS-1$
		if (path != null) {
			for (int i = 0; i < path.length; i++) {
				if (!ignoreFirstSeparator || (i > 0)) {
					buffer.append(PATH_SEPARATOR);
				}
				buffer.append(path[i]);
			}
		}
		//Add leading slash if empty string
		if (buffer.length() == 0) {
			// Ensures the result is never an empty string.
			buffer.append(PATH_SEPARATOR);
		}
		return buffer.toString();
	}
}
