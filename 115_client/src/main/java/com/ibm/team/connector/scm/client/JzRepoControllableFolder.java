/*
 * Exposes a Jazz SCM repository folder as a WVCM controllable folder. It answers child-map and
 * child-list properties, and it binds, rebinds and unbinds children by editing working copies of
 * versionable items and committing them at the child's location. It also restores versions or
 * baselines into a workspace, either one at a time or as a batch that saves each item with a
 * deferred commit. Bind, rebind and unbind apply pending deferred content commits before they
 * touch the repository. findBigFolders walks the subtree recursively and collects the folders that
 * push a member count over a threshold.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.impl.ControllableFolderImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.rational.wvcm.ri.srvc.SrvcUtils;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.wvcm.ControllableFolder;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.WvcmException;

public class JzRepoControllableFolder extends JzRepoControllableResource {

	public static final String CHILD_LIST_SEPARATOR_STRING = String.valueOf(','); //$NON-NLS-1$
	
	public JzRepoControllableFolder(JzProvider provider, Location loc) {
		super(provider, loc);
	}

	@Override
	public Class<?> get_proxyClass() {
		return ControllableFolderImpl.class;
	}
    
	/**
	 * Creates a new, unsaved folder item and passes it to doAddItemToParent. The returned resource
	 * is built at the location that call reports, which may differ from the requested one.
	 */
	public static JzRepoResource doCreate(JzProvider provider, JzLocation location, SrvcFeedback feedback) throws WvcmException {
        IVersionable resource = (IVersionable)IFolder.ITEM_TYPE.createItem();
        JzLocation actualAddedItemLocation = JzRepoControllableResource.doAddItemToParent(provider, location, resource, feedback);
		JzRepoResource result = new JzRepoControllableFolder(provider, actualAddedItemLocation);
		return result;
	}
    
    @Override
	protected Object getThisProperty(PropertyNameList.PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback feedback) 
												throws WvcmException {
        // For the child map and child list, the configuration argument is ignored; both are
        // computed against this folder's own configuration.
        if (propertyName.equals(Folder.CHILD_MAP))
            return childMap(false, getConfiguration(feedback), feedback);
        if (propertyName.equals(Folder.CHILD_LIST))
        	return computeChildList(feedback);
    	if (propertyName.equals(ControllableFolder.ROOT_FOLDER_OF)) {
    		// todo: must compute this.
    		return null;
    	}
        return super.getThisProperty(propertyName, configuration, feedback);
    }
    
    /**
     * Copies the child map's values into a new mutable list, so the order follows the map's
     * iteration order.
     */
    private List<JzRepoResource> computeChildList(SrvcFeedback feedback) throws WvcmException {
    	Map<String, JzRepoResource> map = childMap(false, getConfiguration(feedback), feedback);
    	List<JzRepoResource> result = new ArrayList<JzRepoResource>();
    	result.addAll(map.values());
    	return result;
    }
    
    /**
     * Moves the resource found at genericLocation under this folder with newBindingName. A lookup
     * that returns null ends in NOT_FOUND; the flags are not consulted.
     */
    public void doBindChild(String newBindingName, Location genericLocation, Folder.BindFlag[] flags, SrvcFeedback feedback) throws WvcmException {
		// Pending deferred content commits are applied first, ahead of the fetch and commit in
		// rebindChildHelper.
		applyDeferredContentCommits(feedback);
        // get old JzRepoResource
        JzLocation currentLoc = JzLocation.create(genericLocation);
        JzRepoControllableResource childCR = (JzRepoControllableResource)provider().lookup(currentLoc, feedback);
        if (childCR == null) {
        	throw new WvcmException(NLS.bind(Messages.JzRepoControllableFolder_ERROR_NO_CHILD_AT_LOCATION, currentLoc.string()),
        												null, WvcmException.ReasonCode.NOT_FOUND);
        }
        //assert that childCR's itemHandle is a IVersionableHandle
        rebindChildHelper((IVersionableHandle)childCR.getItemHandle(feedback), newBindingName, feedback);
    }
    
    /**
     * Resolves the child by sourceBindingName inside the folder at currentParentLocation, then
     * moves it here. That location must resolve to a JzRepoControllableFolder or the cast fails.
     */
    public void doRebindChild(String bindingName, Location currentParentLocation, String sourceBindingName, Folder.RebindFlag[] flags,
    						SrvcFeedback feedback) throws WvcmException {
		applyDeferredContentCommits(feedback);
        JzProvider provider = provider();
        JzRepoControllableFolder currentParent = (JzRepoControllableFolder)provider.get(currentParentLocation, feedback);
        IVersionableHandle childHandle = currentParent.getChild(sourceBindingName, feedback);
        rebindChildHelper(childHandle, bindingName, feedback);
    }
    
    /**
     * Moves the resource at sourceLocation itself, not one of its children, under this folder as
     * bindingName.
     */
    public void doRebindAll(String bindingName, Location sourceLocation, Folder.RebindFlag[] flags, SrvcFeedback feedback) throws WvcmException {
		applyDeferredContentCommits(feedback);
        JzProvider provider = provider();
        JzRepoControllableResource sourceCR = (JzRepoControllableResource)provider.get(sourceLocation, feedback);
        IVersionableHandle sourceHandle = (IVersionableHandle)sourceCR.getItemHandle(feedback);
        rebindChildHelper(sourceHandle, bindingName, feedback);
    }
    
    /**
     * Fetches the complete item through this folder's configuration and takes a working copy. It
     * sets the new name and this folder as parent, then commits at
     * location().child(newBindingName). Any TeamRepositoryException surfaces as a FORBIDDEN
     * WvcmException carrying the original message and cause.
     */
    private void rebindChildHelper(IVersionableHandle childHandle, String newBindingName, SrvcFeedback feedback) throws WvcmException {
    	IConfiguration config = getConfiguration(feedback.nest(10));
		try {
	        IVersionable itemToRebind = (IVersionable)config.fetchCompleteItem(childHandle, JzProvider.getMonitor(feedback, 20)).getWorkingCopy();
	        itemToRebind.setName(newBindingName);
	        itemToRebind.setParent((IFolderHandle)getItemHandle(feedback.nest(40)));
	        JzLocation reboundLocation = location().child(newBindingName);
	        commit(itemToRebind, reboundLocation, feedback);
		} catch (TeamRepositoryException e) {
			throw new WvcmException(e.getMessage(), null, WvcmException.ReasonCode.FORBIDDEN, e);
		}
    }
    
    /**
     * Resolves the named child, then builds a delete operation and commits it against the child's
     * location. Progress shares are nested at 40, 55 and 70 before the final commit.
     */
    public void doUnbindChild(String bindingName, SrvcFeedback feedback) throws WvcmException {
		applyDeferredContentCommits(feedback.nest(40));
    	IVersionableHandle deleteMe = getChild(bindingName, feedback.nest(55));
    	@SuppressWarnings({ "unchecked", "rawtypes" })
    	boolean itemToUnbindIsAFolder = ((IItemType)deleteMe.getItemType()).equals(IFolder.ITEM_TYPE);
    	IWorkspaceConnection wsConn = getWorkspaceConnection(feedback.nest(70));
    	// Folders use deleteSubtree so their descendants are removed with them; any other item
    	// type uses a plain delete.
    	IWorkspaceConnection.IConfigurationOp op = itemToUnbindIsAFolder ? wsConn.configurationOpFactory().deleteSubtree((IFolderHandle)deleteMe) : wsConn.configurationOpFactory().delete(deleteMe);
        commit(op, location().child(bindingName), feedback);
    }

    /**
     * Resolves a single-segment path relative to this folder's item handle. A null result becomes
     * NOT_FOUND, and repository exceptions are wrapped by JzProvider.wrapException.
     */
    public IVersionableHandle getChild(String bindingName, SrvcFeedback feedback) throws WvcmException {
		try {
	    	IVersionableHandle result = getConfiguration(feedback.nest(20)).resolvePath((IFolderHandle)getItemHandle(feedback.nest(40)), 
								new String[] { bindingName }, JzProvider.getMonitor(feedback, 100));
			if (result == null) {
				throw new WvcmException(NLS.bind(Messages.JzRepoControllableFolder_ERROR_CHILD_NOT_FOUND_WITH_NAME, bindingName),
									null, WvcmException.ReasonCode.NOT_FOUND);
			}
			return result;
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
    }
    
	/**
	 * Restores the version at genericVersionToRestoreLoc as a new child at genericNewLocation. If
	 * the target parent's component differs from the version's component, the restore is
	 * redirected into the version's own component. Example: the parent is in component A and the
	 * version belongs to B with the B root folder as parent; B is ensured in the workspace, and
	 * the item is restored under B's root folder instead of the requested parent.
	 */
	public static SrvcResource doCreateVersionControlledResource(JzProvider provider, Location genericNewLocation,
			Location genericVersionToRestoreLoc, boolean deferCommit, SrvcFeedback feedback) throws WvcmException {

		JzLocation newLocation = JzLocation.create(genericNewLocation);
		JzLocation parent = newLocation.parent();
		JzRepoControllableFolder restoreToThisFolder = (JzRepoControllableFolder)provider.get(parent, feedback.nest(5));
    	JzRepoComponent restoreToThisComponent = restoreToThisFolder.getJzRepoComponent(feedback.nest(10));
    	
    	JzLocation versionToRestoreLoc = JzLocation.create(genericVersionToRestoreLoc);
    	JzRepoVersion versionToRestore = (JzRepoVersion)provider.get(versionToRestoreLoc, feedback.nest(15));
    	JzRepoComponent versionToRestoreComponent = versionToRestore.getJzRepoComponent(feedback.nest(20));
    	
    	JzRepoWorkspace ws = (JzRepoWorkspace)provider.get(newLocation.getWorkspaceLocation(), feedback.nest(40));

    	if (!restoreToThisComponent.isSameObject(versionToRestoreComponent, feedback.nest(45))) {
	    	IFolderHandle rootFolderHandle = versionToRestoreComponent.getRootFolderHandle(feedback.nest(50));
	    	IFolderHandle parentFolderHandle = versionToRestore.getParentFolderHandle(feedback.nest(55));
	    	// Cross-component restores are allowed only for versions whose parent is the root
	    	// folder of their component; anything deeper is FORBIDDEN.
	    	if (!parentFolderHandle.sameItemId(rootFolderHandle)) {
				throw new WvcmException(
						Messages.JzRepoControllableFolder_ERROR_NO_CROSS_COMPONENT_MOVES, 
						WvcmException.ReasonCode.FORBIDDEN);
	    	}
	    	ws.ensureComponentInConfiguration(versionToRestoreComponent, feedback.nest(60));
	    	// we successfully used the old component, so, reset these:
	    	restoreToThisComponent = versionToRestoreComponent;
	    	JzLocation parentLoc = ws.computeBcfLoc(versionToRestoreComponent);
	    	// The replacement parent is built from the root folder handle at the location the
	    	// workspace computes for that component, not from genericNewLocation's parent.
	    	restoreToThisFolder = (JzRepoControllableFolder)createFromVersionable(provider, parentLoc, rootFolderHandle);
    	}

    	IWorkspaceConnection wsConn = ws.getConnection(feedback.nest(70));
    	// The binding name still comes from the last segment of newLocation, even when the parent
    	// was redirected.
    	return restoreToThisFolder.doCreateVersionControlledResourceInternal(wsConn, newLocation, versionToRestore, deferCommit, feedback);
	}
	
	/**
	 * Updates the workspace at newLocation's workspace from the baseline's connection. It then
	 * returns the folder found at the location the workspace computes for the baseline's
	 * component, which may differ from genericNewLocation.
	 */
	public static SrvcResource doCreateBaselineControlledFolder(JzProvider provider, Location genericNewLocation,
			Location genericBaselineToRestoreLoc, SrvcFeedback feedback) throws WvcmException {

		JzLocation newLocation = JzLocation.create(genericNewLocation);
    	JzRepoBaseline bl = (JzRepoBaseline)provider.get(genericBaselineToRestoreLoc, feedback.nest(10));
    	JzRepoWorkspace ws = (JzRepoWorkspace)provider.get(newLocation.getWorkspaceLocation(), feedback.nest(20));
    	
    	JzRepoWorkspace.doUpdate(provider, newLocation, ws.getConnection(feedback.nest(30)), bl.getConnection(feedback.nest(40)), feedback.nest(50));
    	JzLocation resultLoc = ws.computeBcfLoc(bl.getComponent(feedback.nest(60)));
    	JzRepoControllableFolder result = (JzRepoControllableFolder)provider.get(resultLoc, feedback.nest(100));
    	return result;
	}
	
	/**
	 * Takes the binding name from the last segment of newLocationHint and a working copy of the
	 * version; the rest of the hint's path is not used.
	 */
	public JzRepoControllableResource doCreateVersionControlledResourceInternal(IWorkspaceConnection wsConn, JzLocation newLocationHint, 
											JzRepoVersion versionToRestore, boolean deferCommit, SrvcFeedback feedback) throws WvcmException {
    	IVersionable itemToCatalog = versionToRestore.getWorkingCopy(feedback.nest(10));
		return doCreateVersionControlledResourceInternal(wsConn, newLocationHint.lastSegment(), itemToCatalog, deferCommit, feedback);
	}
	
	/**
	 * Mutates itemToCatalog by setting its name and its parent to this folder, then builds a save
	 * operation. When deferCommit is true the save goes through deferOrCommitOperation; otherwise
	 * it is committed at once. The returned resource is built from the same versionable at
	 * location().child(bindingName).
	 */
	private JzRepoControllableResource doCreateVersionControlledResourceInternal(IWorkspaceConnection wsConn, String bindingName, 
					IVersionable itemToCatalog, boolean deferCommit, SrvcFeedback feedback) throws WvcmException {
    	JzProvider provider = provider();

        IFolderHandle newParentHandle = (IFolderHandle)getItemHandle(feedback.nest(20));
		JzLocation newLocation = location().child(bindingName);
        itemToCatalog.setName(bindingName);
        itemToCatalog.setParent(newParentHandle);

    	IWorkspaceConnection.ISaveOp saveOp = wsConn.configurationOpFactory().save(itemToCatalog);
    	if (deferCommit) {
    		deferOrCommitOperation(provider, newLocation, saveOp, feedback);
    	} else {
    		commit(saveOp, newLocation, feedback);
    	}
    	return createFromVersionable(provider, newLocation, itemToCatalog);
	}

	/**
	 * Unlike doCreateVersionControlledResourceInternal, this commits the versionable immediately
	 * and returns the new child's location. It does not build a resource.
	 */
	public JzLocation doAddItem(String bindingName, IVersionable addMe, SrvcFeedback feedback) throws WvcmException {
    	IFolderHandle parentHandle = (IFolderHandle)getItemHandle(feedback.nest(50));
    	addMe.setName(bindingName);
    	addMe.setParent(parentHandle);
    	JzLocation resultLoc = location().child(bindingName);
    	commit(addMe, resultLoc, feedback);
    	return resultLoc;
    }
    
    /**
     * Same lookup as lookupVersionableHandle, but a null result becomes NOT_FOUND, with the path
     * joined by forward slashes in the message.
     */
    public IVersionableHandle getVersionableHandle(String[] path, SrvcFeedback feedback) throws WvcmException {
		IVersionableHandle result = lookupVersionableHandle(path, feedback);
		if (result == null) {
			throw new WvcmException(NLS.bind(Messages.JzRepoControllableFolder_ERROR_PATHNAME_NOT_FOUND, JzProvider.myToString(JzProvider.FWDSLASH, path)),
										null, WvcmException.ReasonCode.NOT_FOUND);
		}
		return result;
    }
    
    /**
     * The path is resolved from the root folder of this folder's component, not from this folder.
     * The result is null when the workspace has no such component or the path does not resolve.
     */
    public IVersionableHandle lookupVersionableHandle(String[] path, SrvcFeedback feedback) throws WvcmException {
		JzLocation myLoc = location();
    	JzRepoWorkspace ws = getWvcmWorkspace(feedback.nest(10));
		JzRepoComponent comp = ws.lookupJzRepoComponent(myLoc.getComponentLocation(), feedback.nest(25));
		IVersionableHandle result = null;
		if (comp != null) {
			IFolderHandle rootFolderHandle = comp.getRootFolderHandle(feedback.nest(50));
			IConfiguration config = ws.ensureComponentInConfiguration(comp, feedback.nest(40));
			result = lookupVersionableHandles(provider(), rootFolderHandle, config, Collections.singletonList(path), feedback).get(0);
		}
		return result;
    }
    
    /**
     * Resolves each path from rootFolderHandle and returns one entry per input path, in the same
     * order, so callers can index the results in parallel. An ItemNotFoundException is logged and
     * leaves a null entry. Any other repository exception aborts the whole batch.
     */
    private static List<IVersionableHandle> lookupVersionableHandles(JzProvider provider, IFolderHandle rootFolderHandle, 
    		IConfiguration config, List<String[]> paths, SrvcFeedback feedback) throws WvcmException {
    	List<IVersionableHandle> results = new ArrayList<IVersionableHandle>(paths.size());
    	for (String[] path : paths) {
			IVersionableHandle result = null;
			try {
				result = config.resolvePath(rootFolderHandle, path, JzProvider.getMonitor(feedback, 100)); 
			} catch (ItemNotFoundException e) {
				String msg = NLS.bind(Messages.JzRepoControllableFolder_ERROR_UNRESOLVED_PATHNAME, path);
				provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoControllable.lookupVersionableHandle", e, msg); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				throw JzProvider.wrapException(e);
			}
			results.add(result);
    	}
    	return results;
    }
    
    /**
     * Returns this folder's effective size: its direct member count plus the returned sizes of its
     * non-symlink subfolders. While that size is at least threshold, it moves the largest
     * subfolders into results and subtracts each one's share. Example: threshold 10, three members
     * including subfolders A (returned 6) and B (returned 2). Size is 6+2+3=11; A is added,
     * leaving 11-7=4, which is returned.
     */
    public int findBigFolders(int threshold, List<JzRepoControllableFolder> results, SrvcFeedback feedback) throws WvcmException {
		int mySize = 0;
    	List<JzRepoResource> members = computeChildList(feedback.nest(10));

    	int memberCount = members.size();
    	SortedMap<Integer, List<JzRepoControllableFolder>> memberMap = new TreeMap<Integer, List<JzRepoControllableFolder>>();
    	int i = 0;
		for (JzRepoResource resource : members) {
    		// Symbolic links to folders are not descended into or counted as subfolders, so linked
    		// trees are not sized twice.
    		if (resource instanceof JzRepoControllableFolder &&
    			!(resource instanceof JzRepoSymbolicLink)) {
    			JzRepoControllableFolder subFolder = (JzRepoControllableFolder) resource;
    			int subFolderMemberCount = subFolder.findBigFolders(threshold, results, feedback.nest(SrvcUtils.LP(98, i++, memberCount, 15, 90)));
    			// Subfolders are grouped by returned size, so equal sizes share one list under a
    			// single key of the sorted map.
    			List<JzRepoControllableFolder> chain = memberMap.get(subFolderMemberCount);
    			if (chain == null) {
    				chain = new ArrayList<JzRepoControllableFolder>();
	    			memberMap.put(subFolderMemberCount, chain);
    			}
    			chain.add(subFolder);
    			mySize += subFolderMemberCount;
    		}
    	}
    	// Every direct member counts once, including each subfolder itself. That is why removing a
    	// subfolder below subtracts 1 plus its size.
    	mySize += memberCount;
    	// The loop also stops once no subfolders remain. A folder that is still over threshold is
    	// then not added here; it is reported upward through its return value instead.
    	while (mySize >= threshold && !memberMap.isEmpty()) {
    		// Get the chains with the largest first.
    		Integer subFolderMemberCount = memberMap.lastKey();
    		List<JzRepoControllableFolder> folders = memberMap.remove(subFolderMemberCount);
    		while (mySize >= threshold && !folders.isEmpty()) {
    			results.add(folders.remove(0));
    			mySize -= 1 + subFolderMemberCount;
    		}
    	}
		return mySize;
    }

	/**
	 * Batch version of doCreateVersionControlledResource, returning one resource per pair of new
	 * location and version location. The two lists must have equal length. Every new parent and
	 * every version must share the workspace and component of the first new location, and each
	 * version must be a JzRepoRootVersion. No cross-component redirect is attempted here, and
	 * every save is deferred rather than committed.
	 */
	public static List<Object> doCreateVersionControlledResources(JzProvider jzProvider, List<Location> newLocations,
			List<Location> genericVersionLocations, SrvcFeedback feedback) throws WvcmException {
		
		int count = newLocations.size();
		int verLocCount = genericVersionLocations.size();
		
		if (count != verLocCount) {
			throw new IllegalArgumentException(NLS.bind("number of new locations {0} must equal number of version locations {1}", count, verLocCount)); //$NON-NLS-1$
		}
		// first, gather stuff.
		if (count == 0) { return Collections.emptyList(); }
		List<JzLocation> parentLocs = new ArrayList<JzLocation>(count);
		List<String> bindingNames = new ArrayList<String>(count);
		List<JzRepoRootVersion> rootVersionsToRestore = new ArrayList<JzRepoRootVersion>(count);

		JzLocation firstLocation = JzLocation.create(newLocations.get(0));
    	JzLocation wsLoc = firstLocation.getWorkspaceLocation();
    	JzLocation compLoc = firstLocation.getComponentLocation();
		
		for (int i = 0; i < count; i++) {
			Location location = newLocations.get(i);
			JzLocation parentLocation = JzLocation.create(location.parent());
			JzLocation thisWsLoc = parentLocation.getWorkspaceLocation();
			JzLocation thisCompLoc = parentLocation.getComponentLocation();
			assertLocationsEqual("workspace", wsLoc, thisWsLoc); //$NON-NLS-1$
			assertLocationsEqual("component", compLoc, thisCompLoc); //$NON-NLS-1$
			
			parentLocs.add(parentLocation);
			bindingNames.add(location.lastSegment());
			
			JzLocation verLoc = JzLocation.create(genericVersionLocations.get(i));
			JzRepoResource resource = jzProvider.get(verLoc, feedback);
			// Only root versions are accepted; any other resource type at a version location is an
			// IllegalStateException.
			if (!(resource instanceof JzRepoRootVersion)) {
				throw new IllegalStateException("require a JzRepoRootVersion resource, but got something else from location: " + verLoc.string()); //$NON-NLS-1$
			}
			JzRepoRootVersion verToRestore = (JzRepoRootVersion)resource;
			JzLocation verCompLoc = verToRestore.getComponentLocation();
			assertLocationsEqual("component", compLoc, verCompLoc); //$NON-NLS-1$
			rootVersionsToRestore.add(verToRestore);
		}
		
		// all gathered, now do one "operation"
		
		List<Object> results = new ArrayList<Object>(count);
		
		JzRepoWorkspace ws = (JzRepoWorkspace)jzProvider.get(wsLoc, feedback);
		JzRepoComponent comp = (JzRepoComponent)jzProvider.get(compLoc, feedback);
		// All parent paths are resolved in one pass. parents, bindingNames and workingCopies stay
		// aligned by index with the input lists.
		List<JzRepoControllableFolder> parents = batchLookupCRs(ws, comp, parentLocs, feedback);
		List<IVersionable> workingCopies = JzRepoRootVersion.getWorkingCopies(comp, rootVersionsToRestore, feedback);
		IWorkspaceConnection wsConn = ws.getConnection(feedback);
		
		
		for (int i=0; i<count; i++) {
			JzRepoControllableFolder parent = parents.get(i);
			String bindingName = bindingNames.get(i);
			IVersionable itemToCatalogWorkingCopy = workingCopies.get(i);

			// do not commit! just defer.
			JzRepoResource result = parent.doCreateVersionControlledResourceInternal(wsConn, bindingName, itemToCatalogWorkingCopy, true, feedback);
			results.add(result);
		}
		
		return results;
	}
	
    /**
     * Builds one folder resource per location, resolving each location's path from the component's
     * root folder. A null handle leaves the resource without an item handle. A handle of any type
     * other than folder throws IllegalStateException.
     */
    private static List<JzRepoControllableFolder> batchLookupCRs(JzRepoWorkspace ws, JzRepoComponent comp,
			List<JzLocation> locations, SrvcFeedback feedback) throws WvcmException {
		int count = locations.size();
		List<JzRepoControllableFolder> results = new ArrayList<JzRepoControllableFolder>(count);
		IConfiguration config = ws.ensureComponentInConfiguration(comp, feedback);
		List<String[]> paths = new ArrayList<String[]>(count);
		for (JzLocation loc : locations) {
			paths.add(loc.getPath());
		}
		List<IVersionableHandle> handles = lookupVersionableHandles(ws.provider(), comp.getRootFolderHandle(feedback), config, paths, feedback);
		JzProvider provider = ws.provider();
		for (int i = 0; i < count; i++) {
			JzLocation loc = locations.get(i);
			JzRepoControllableFolder cr = new JzRepoControllableFolder(provider, loc);
			IVersionableHandle h = handles.get(i);
			if (h != null) {
				@SuppressWarnings("unchecked")
				IItemType<IFolder> actualItemType = (IItemType<IFolder>) h.getItemType();
				if (!IFolder.ITEM_TYPE.equals(actualItemType)) {
					throw new IllegalStateException("expected IFolder itemType, but got: " + actualItemType.getName()); //$NON-NLS-1$
				}
				cr.setItemHandle(h);
			}
			results.add(cr);
		}
		return results;
	}
	
	/**
	 * Throws IllegalArgumentException, naming the kind along with both values, when the locations
	 * differ. The first argument must be non-null because equals is called on it.
	 */
	protected static void assertLocationsEqual(String kind, JzLocation wsLoc, JzLocation thisWsLoc) {
		if (!wsLoc.equals(thisWsLoc)) {
			throw new IllegalArgumentException(NLS.bind("all {0} locations must be equal. expected {1} actual {2}", kind, wsLoc.toString(), thisWsLoc)); //$NON-NLS-1$
		}
	}
}
