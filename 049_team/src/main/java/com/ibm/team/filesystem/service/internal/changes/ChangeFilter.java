/*
 * Narrows a workspace's pending adds, deletes, moves and modifies against its current shares and
 * works out which folders hold those shares. Callers pass the changes in through setAdds,
 * setDeletes, setMoves and setModifies, then call filter, then read the results through the
 * getters and getShareParents; filter and getShareParents depend on fields that the earlier calls
 * fill. The change maps are keyed by component id and are trimmed in place. A component whose
 * shares overlap loses all its changes. An added subtree is dropped when its parent folder already
 * holds a child that is neither shared, added nor moved there.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.internal.dto.BasicChange;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.OverlapRequest;
import com.ibm.team.filesystem.common.internal.dto.OverlapResponse;
import com.ibm.team.filesystem.common.internal.dto.SharePoint;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.operations.DetectOverlapOperation;
import com.ibm.team.filesystem.service.internal.util.ScmServiceIteratorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filters the adds, deletes, moves and modifies of a workspace against its current shares
 * and determines the parent folders of those shares.
 */
public class ChangeFilter {
	
	private ServiceHelper services;
	private ISynchronizationTimes[] syncTimes;
	/**
	 * Adds keyed by component id, then by the added item's id; filter removes entries from it in
	 * place.
	 */
	private HashMap<UUID, HashMap<UUID, BasicChange>> adds;
	private HashMap<UUID, HashMap<UUID, BasicChange>> deletes;
	/**
	 * Moves keyed by component id, then by destination parent folder id, so findMove only scans
	 * the moves into one folder.
	 */
	private HashMap<UUID, HashMap<UUID, List<BasicChange>>> moves;
	private HashMap<UUID, List<BasicChange>> modifies;
	private HashMap<UUID, IComponentHandle> components;
	/**
	 * Only non-excluded components get entries here, and the key set of this map decides which
	 * components filter visits.
	 */
	private HashMap<UUID, ServiceConfigurationProvider> configProviders;
	
	/**
	 * Parent folders of the shares, by component
	 */
	private HashMap<UUID, HashMap<UUID, IFolderHandle>> shareParents;
	
	private Map<UUID, IComponentHandle> excludedComponents;
	private IWorkspaceHandle workspace;
	private SharePoint[] currentShares;
	
	/**
	 * Added items by their destination parent, by component
	 */
	private HashMap<UUID, HashMap<UUID, HashSet<UUID>>> addTrees;
	
	/**
	 * Builds a configuration provider for each component not in excludedComponents. Excluded
	 * components get no entry in components or configProviders, so filter never visits them and
	 * getShareParents never reports them.
	 */
	public ChangeFilter(IWorkspaceHandle workspaceHandle, SharePoint[] currentShares, 
			Map<UUID, IComponentHandle> excludedComponents, 
			List<? extends IComponentHandle> allComponents, ServiceHelper serviceHelper, ISynchronizationTimes[] syncTimes) {
		this.workspace = workspaceHandle;
		this.currentShares = currentShares;
		this.excludedComponents = excludedComponents;
		this.components = new HashMap<UUID, IComponentHandle>();
		this.configProviders = new HashMap<UUID, ServiceConfigurationProvider>();
		for (IComponentHandle component: allComponents) {
			if (!excludedComponents.containsKey(component.getItemId())) {
				components.put(component.getItemId(), component);
				configProviders.put(component.getItemId(), ServiceConfigurationProvider.FACTORY.create(workspace, component));
			}
		}
		this.services = serviceHelper;
		this.syncTimes = syncTimes;
	}
	
	/**
	 * Requires all four setters to have run, since the change maps are read and removed from here.
	 * For each component, the shares are first checked for overlap, then their parent folders are
	 * found, and each parent's actual children in the workspace configuration are compared with
	 * the shares, adds and moves. Example: parent P holds share S and child X. If X is neither an
	 * add nor a move into P, the add of P and every add nested beneath it by destination parent
	 * are removed.
	 */
	public void filter(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// partition the shares by component
		HashMap<UUID, ArrayList<IVersionableHandle>> versionablesToRetrieve = new HashMap<UUID, ArrayList<IVersionableHandle>>();
		HashMap<UUID, OverlapRequest> overlapRequests = new HashMap<UUID, OverlapRequest>();
		organizeSharesByComponent(versionablesToRetrieve, overlapRequests);
		
		shareParents = new HashMap<UUID, HashMap<UUID, IFolderHandle>>();
		for (Map.Entry<UUID, ServiceConfigurationProvider> configEntry: configProviders.entrySet()) {
			UUID componentId = configEntry.getKey();
			ServiceConfigurationProvider configProvider = configEntry.getValue();
			
			// overlapping shares drop every change of the component
			if (overlaps(overlapRequests.get(componentId), monitor)) {
				// No shareParents entry is created for this component, so it contributes no share
				// parents.
				removeAllUpdatesForComponent(componentId);
				continue;
			}
			
			HashMap<UUID, HashSet<UUID>> shareParentChildren = new HashMap<UUID, HashSet<UUID>>();
			HashMap<UUID, IFolderHandle> shareParentsForComponent = new HashMap<UUID, IFolderHandle>();
			shareParents.put(componentId, shareParentsForComponent);
			determineShareParents(componentId, configProvider, versionablesToRetrieve, shareParentChildren, shareParentsForComponent, monitor);
			
			if (!shareParentsForComponent.isEmpty()) {
				IFolderHandle[] parentHandles = shareParentsForComponent.values().toArray(new IFolderHandle[shareParentsForComponent.size()]);
				// The reports come back in the same order as parentHandles, so index i ties each
				// report to its folder; a null report is skipped.
				FolderEntryReport[] parentsRealChildren = services.getScmService().configurationChildEntriesMultiple(configProvider, parentHandles, syncTimes, monitor);
				for (int i = 0; i < parentsRealChildren.length; i++) {
					FolderEntryReport folderEntryReport = parentsRealChildren[i];
					if (folderEntryReport == null) {
						continue;
					}
					// These are the ids of the shares recorded under this parent by
					// determineShareParents; a share child never counts against its parent.
					HashSet<UUID> shareChildren = shareParentChildren.get(parentHandles[i].getItemId());
					for (IVersionableHandle child: folderEntryReport.getEntries().values()) {
						if (shareChildren != null && shareChildren.contains(child.getItemId())) {
							continue;
						}
						// a child that is neither shared, added nor moved here keeps the parent from being added
						BasicChange add = findAdd(componentId, child);
						BasicChange move = findMove(componentId, parentHandles[i], child);
						if (add == null && move == null) {
							// One foreign child is enough, so the loop breaks once the add tree
							// under this parent has been removed.
							removeAddTree(componentId, parentHandles[i]);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Drops the component's entries from all four change maps, so the getters no longer return any
	 * of its changes. addTrees keeps its entry, but removeAddTree ignores it once adds has no
	 * entry for the component.
	 */
	private void removeAllUpdatesForComponent(UUID componentId) {
		adds.remove(componentId);
		moves.remove(componentId);
		deletes.remove(componentId);
		modifies.remove(componentId);
	}
	
	/**
	 * Runs overlap detection on a single request. A null request means the component has no shares
	 * in this workspace; both that case and a component missing from the workspace count as no
	 * overlap. Any response at all counts as an overlap.
	 */
	private boolean overlaps(OverlapRequest overlapRequest, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		if (overlapRequest == null) {
			return false;
		}
		try {
			DetectOverlapOperation operation = new DetectOverlapOperation(services, new OverlapRequest[] {overlapRequest}, syncTimes);
			OverlapResponse[] overlapResult = operation.run(monitor);
			return overlapResult.length > 0;
		} catch (ComponentNotInWorkspaceException e) {
			return false;
		}
	}
	
	/**
	 * Groups by component id the versionables of shares whose context is this workspace, skipping
	 * excluded components. Both output maps gain an entry for a component at the same time, so
	 * each list has a matching overlap request that holds the same versionables in the same order.
	 */
	private void organizeSharesByComponent(HashMap<UUID, ArrayList<IVersionableHandle>> versionablesToRetrieve, 
			HashMap<UUID, OverlapRequest> overlapRequests) {
		for (SharePoint share: currentShares) {
			if (!share.getContext().sameItemId(workspace)) {
				continue;
			}
			UUID componentId = share.getComponent().getItemId();
			if (excludedComponents.containsKey(componentId)) {
				continue;
			}
			ArrayList<IVersionableHandle> versionables = versionablesToRetrieve.get(componentId);
			OverlapRequest overlapRequest = overlapRequests.get(componentId);
			if (versionables == null) {
				versionables = new ArrayList<IVersionableHandle>();
				versionablesToRetrieve.put(componentId, versionables);
				overlapRequest = FilesystemDTOFactory.eINSTANCE.createOverlapRequest();
				overlapRequest.setContext(workspace);
				overlapRequest.setComponent(share.getComponent());
				overlapRequests.put(componentId, overlapRequest);
			}
			versionables.add(share.getVersionable());
			overlapRequest.getGroup().add(share.getVersionable());
		}
	}
	
	/**
	 * Fills shareParentChildren, which maps a parent folder id to the ids of the shares under it,
	 * and shareParents, which maps a parent folder id to its handle, for one component.
	 */
	private void determineShareParents(UUID componentId, ServiceConfigurationProvider configProvider, 
			HashMap<UUID, ArrayList<IVersionableHandle>> versionablesToRetrieve, 
			HashMap<UUID, HashSet<UUID>> shareParentChildren, HashMap<UUID, IFolderHandle> shareParents, 
			IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		ArrayList<IVersionableHandle> toRetrieve = versionablesToRetrieve.get(componentId);
		if (toRetrieve != null && !toRetrieve.isEmpty()) {
			IVersionableHandle[] versionableItemHandles = toRetrieve.toArray(new IVersionableHandle[toRetrieve.size()]);
			try {
				IItemServiceIterator iFullVersionables = ScmServiceIteratorFactory.INSTANCE.createConfigurationFetchIterator(services.getScmService(), 
						configProvider, versionableItemHandles, IScmService.COMPLETE, syncTimes);
				// i tracks the handle behind the current result, which relies on the iterator
				// yielding one result per handle in the order given.
				int i = 0;
				while (iFullVersionables.hasNext()) {
					IVersionable fullVersionable = (IVersionable) iFullVersionables.next();
					// A missing result, or one whose state is the deleted marker, goes to the else
					// branch, which looks up a delete change instead.
					if (fullVersionable != null && !fullVersionable.getStateId().equals(ItemUtil.DELETED_UUID)) {
						IFolderHandle parent = fullVersionable.getParent();
						// A share with no parent records nothing, so no folder is compared against
						// it.
						if (parent != null) {
							HashSet<UUID> shareChildren = shareParentChildren.get(parent.getItemId());
							if (shareChildren == null) {
								shareChildren = new HashSet<UUID>();
								shareParentChildren.put(parent.getItemId(), shareChildren);
							}
							shareChildren.add(fullVersionable.getItemId());
							shareParents.put(parent.getItemId(), parent);
						}
					} else {
						// a deleted share uses the parent it was deleted from
						BasicChange delete = findDelete(componentId, versionableItemHandles[i]);
						// Only a share removed by a pending delete change is recorded; otherwise
						// the missing share is ignored.
						if (delete != null) {
							IFolderHandle parent = delete.getSourceParent();
							HashSet<UUID> shareChildren = shareParentChildren.get(parent.getItemId());
							if (shareChildren == null) {
								shareChildren = new HashSet<UUID>();
								shareParentChildren.put(parent.getItemId(), shareChildren);
							}
							shareChildren.add(versionableItemHandles[i].getItemId());
							shareParents.put(delete.getSourceParent().getItemId(), delete.getSourceParent());
						}
					}
					// Advanced for every result, including the ones that record nothing, to stay
					// aligned with versionableItemHandles.
					i++;
				}
			} catch (ComponentNotInWorkspaceException e) {
				// the component is no longer in the workspace
			}
		} else {
			// without shares, the root folder is the parent if only adds are present
			boolean componentRootIsParent = !deletes.containsKey(componentId);
			if (componentRootIsParent) {
				// Example: a component whose only changes are adds gets its root folder as the
				// single parent. filter then removes the adds placed directly in the root, and
				// those nested under them, unless every existing root child is itself added or
				// moved there. A component with no changes at all also takes this path.
				componentRootIsParent = componentRootIsParent && !modifies.containsKey(componentId);
				componentRootIsParent = componentRootIsParent && !moves.containsKey(componentId);
				if (componentRootIsParent) {
					IComponentHandle component = components.get(componentId);
					if (component != null) {
						// The full component item is fetched because its root folder is read from
						// it.
						IComponent fullComponent = (IComponent) services.getRepoItemService().fetchItem(component, IRepositoryItemService.COMPLETE);
						shareParents.put(fullComponent.getRootFolder().getItemId(), fullComponent.getRootFolder());
					}
				}
			}
		}
	}
	
	/**
	 * Returns the move of child into destinationFolder, or null when the component has no moves or
	 * none into that folder. A move of the same item into another folder does not count.
	 */
	private BasicChange findMove(UUID componentId, IVersionableHandle destinationFolder, IVersionableHandle child) {
		HashMap<UUID, List<BasicChange>> movesForComponent = moves.get(componentId);
		if (movesForComponent != null) {
			List<BasicChange> movesToFolder = movesForComponent.get(destinationFolder.getItemId());
			if (movesToFolder != null) {
				for (BasicChange change: movesToFolder) {
					if (child.sameItemId(change.item())) {
						return change;
					}
				}
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Unlike findMove, this matches an add of the item whatever its destination parent is.
	 */
	private BasicChange findAdd(UUID componentId, IVersionableHandle versionableHandle) {
		HashMap<UUID, BasicChange> addsForComponent = adds.get(componentId);
		if (addsForComponent != null) {
			return addsForComponent.get(versionableHandle.getItemId());
		}
		return null;
	}
	
	private void removeAddTree(UUID componentId, IFolderHandle folderToRemove) {
		// addTreeForComponent is non-null whenever addsForComponent is, because setAdds creates
		// both entries together.
		HashMap<UUID, HashSet<UUID>> addTreeForComponent = addTrees.get(componentId);
		HashMap<UUID, BasicChange> addsForComponent = adds.get(componentId);
		if (addsForComponent != null) {
			removeAddTree(Collections.singleton(folderToRemove.getItemId()), addTreeForComponent, addsForComponent);
		}
	}
	
	/**
	 * Removes each root from the adds, then recurses into the items added with that root as their
	 * destination parent; recursion stops early once the component has no adds left. Example: F is
	 * added into P and G into F. Starting at P removes P if it was added, then F, then G.
	 */
	private void removeAddTree(Set<UUID> rootsToRemove, HashMap<UUID, HashSet<UUID>> addTreeForComponent, 
			HashMap<UUID, BasicChange> addsForComponent) {
		for (UUID itemId: rootsToRemove) {
			addsForComponent.remove(itemId);
			HashSet<UUID> children = addTreeForComponent.get(itemId);
			if (children != null && !addsForComponent.isEmpty()) {
				removeAddTree(children, addTreeForComponent, addsForComponent);
			}
		}
	}
	
	private BasicChange findDelete(UUID componentId, IVersionableHandle versionableHandle) {
		HashMap<UUID, BasicChange> deletesForComponent = deletes.get(componentId);
		if (deletesForComponent != null) {
			return deletesForComponent.get(versionableHandle.getItemId());
		}
		return null;
	}
	
	/**
	 * Replaces any earlier deletes; a second delete of the same item in one component overwrites
	 * the first.
	 */
	public void setDeletes(List<BasicChange> deletes) {
		this.deletes = new HashMap<UUID, HashMap<UUID, BasicChange>>();
		for (BasicChange change: deletes) {
			UUID componentId = change.component().getItemId();
			HashMap<UUID, BasicChange> changes = this.deletes.get(componentId);
			if (changes == null) {
				changes = new HashMap<UUID, BasicChange>();
				this.deletes.put(componentId, changes);
			}
			
			changes.put(change.item().getItemId(), change);
		}
	}
	
	/**
	 * Builds both the adds index and addTrees, which maps each destination parent id to the ids
	 * added into it. If the same item is added twice, the later change wins in adds, but the item
	 * is listed under both parents in addTrees.
	 */
	public void setAdds(List<BasicChange> adds) {
		this.adds = new HashMap<UUID, HashMap<UUID, BasicChange>>();
		this.addTrees = new HashMap<UUID, HashMap<UUID, HashSet<UUID>>>();
		for (BasicChange change: adds) {
			UUID componentId = change.component().getItemId();
			HashMap<UUID, BasicChange> changes = this.adds.get(componentId);
			HashMap<UUID, HashSet<UUID>> addTreeForComponent = this.addTrees.get(componentId);
			if (changes == null) {
				changes = new HashMap<UUID, BasicChange>();
				this.adds.put(componentId, changes);
				addTreeForComponent = new HashMap<UUID, HashSet<UUID>>();
				this.addTrees.put(componentId, addTreeForComponent);
			}
			
			changes.put(change.item().getItemId(), change);
			HashSet<UUID> addsForParent = addTreeForComponent.get(change.getDestinationParent().getItemId());
			if (addsForParent == null) {
				addsForParent = new HashSet<UUID>();
				addTreeForComponent.put(change.getDestinationParent().getItemId(), addsForParent);
			}
			addsForParent.add(change.item().getItemId());
		}
	}
	
	/**
	 * Unlike adds and deletes, every move is kept, grouped by destination parent, even when the
	 * same item appears more than once.
	 */
	public void setMoves(List<BasicChange> moves) {
		this.moves = new HashMap<UUID, HashMap<UUID, List<BasicChange>>>();
		for (BasicChange change: moves) {
			UUID componentId = change.component().getItemId();
			HashMap<UUID, List<BasicChange>> changes = this.moves.get(componentId);
			if (changes == null) {
				changes = new HashMap<UUID, List<BasicChange>>();
				this.moves.put(componentId, changes);
			}
			
			List<BasicChange> movesToFolder = changes.get(change.getDestinationParent().getItemId());
			if (movesToFolder == null) {
				movesToFolder = new ArrayList<BasicChange>();
				changes.put(change.getDestinationParent().getItemId(), movesToFolder);
			}
			movesToFolder.add(change);
		}
	}
	
	/**
	 * filter uses modifies only to decide whether a component's root folder is a parent, and drops
	 * them along with the rest of an overlapping component's changes.
	 */
	public void setModifies(List<BasicChange> modifies) {
		this.modifies = new HashMap<UUID, List<BasicChange>>();
		for (BasicChange change: modifies) {
			UUID componentId = change.component().getItemId();
			List<BasicChange> changes = this.modifies.get(componentId);
			if (changes == null) {
				changes = new ArrayList<BasicChange>();
				this.modifies.put(componentId, changes);
			}
			changes.add(change);
		}
	}
	
	/**
	 * Flattens whatever adds remain after filter; the order follows the hash maps and is not
	 * stable.
	 */
	public Collection<BasicChange> getAdds() {
		ArrayList<BasicChange> allAdds = new ArrayList<BasicChange>();
		for (HashMap<UUID, BasicChange> addsForComponent: adds.values()) {
			allAdds.addAll(addsForComponent.values());
		}
		return allAdds;
	}
	
	public Collection<BasicChange> getDeletes() {
		ArrayList<BasicChange> allDeletes = new ArrayList<BasicChange>();
		for (HashMap<UUID, BasicChange> deletesForComponent: deletes.values()) {
			allDeletes.addAll(deletesForComponent.values());
		}
		return allDeletes;
	}
	
	public Collection<BasicChange> getMoves() {
		ArrayList<BasicChange> allMoves = new ArrayList<BasicChange>();
		for (HashMap<UUID, List<BasicChange>> movesForComponent: moves.values()) {
			for (List<BasicChange> movesToFolder: movesForComponent.values()) {
				allMoves.addAll(movesToFolder);
			}
		}
		return allMoves;
	}
	
	public Collection<BasicChange> getModifies() {
		ArrayList<BasicChange> allModifies = new ArrayList<BasicChange>();
		for (List<BasicChange> modifiesForComponent: modifies.values()) {
			allModifies.addAll(modifiesForComponent);
		}
		return allModifies;
	}
	
	/**
	 * Only valid after filter has run. It yields one SharePoint per distinct parent folder per
	 * component, each with this workspace as its workspace.
	 */
	public Collection<SharePoint> getShareParents() {
		ArrayList<SharePoint> allShareParents = new ArrayList<SharePoint>();
		for (Map.Entry<UUID, HashMap<UUID, IFolderHandle>> entry: shareParents.entrySet()) {
			IComponentHandle component = components.get(entry.getKey());
			if (component != null) {
				for (IFolderHandle parent: entry.getValue().values()) {
					SharePoint sharePoint = FilesystemDTOFactory.eINSTANCE.createSharePoint();
					sharePoint.setWorkspace(workspace);
					sharePoint.setComponent(component);
					sharePoint.setVersionable(parent);
					allShareParents.add(sharePoint);
				}
			}
		}
		return allShareParents;
	}
}
