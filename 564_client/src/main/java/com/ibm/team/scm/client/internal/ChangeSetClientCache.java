package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Client-side cache of a workspace's active change sets, the state value for that set, and each
 * component's current change set.
 */
public class ChangeSetClientCache {
	/* This is effectively a subset of the WorkspaceClientCache, so is not given an interface, but
	 * possibly should be moved to an internal package.  Either that, or the workspace client cache
	 * implementation should be moved into the same package
	 */
	
	private Map<IComponentHandle, IChangeSetHandle> currentChangeSets = new TreeMap<IComponentHandle, IChangeSetHandle>(ItemUtil.itemIdComparator);
	protected ChangeSetTracker activeTracker = new ChangeSetTracker();
	/**
	 * Either taken from a refresh when no component is stale, or recomputed from the tracker's
	 * contents.
	 */
	private long activeState;
	/**
	 * Merges refreshedData from iterating over all components with previous information
	 * @param refreshedData
	 * @param parm
	 * @param newCurrents
	 * @param staleComponents
	 * @param itemManager
	 * @param ws
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public void updateCaches(final WorkspaceRefreshResult refreshedData, final WorkspaceRefreshParameter parm, Map<IComponentHandle, IChangeSetHandle> newCurrents, Set<UUID> staleComponents, IItemManager itemManager, WorkspaceConnection ws, IProgressMonitor monitor) throws TeamRepositoryException {
		// Set when the tracker's contents may no longer match the state the refresh reported, so
		// the state is derived from the tracker at the end.
		boolean recomputeActiveState = false;

		long newState = refreshedData.getActiveState();
		if (newState != activeState) {
			
				if (staleComponents.isEmpty()) {
					// only if we care about the entire state
					activeState = newState; // optimistically update, will reset if cache updates necessary
				} else {
					recomputeActiveState = true; // needed to account for stale components
				}
				
				// handle activeItems
				boolean fullResult = parm != null && parm.getActiveState() != 0L && !parm.getActiveChangeSets().isEmpty();
				// Diffing and fetching happen only if the refreshed state differs from the one the
				// request was based on; otherwise only the final recompute applies.
				if (parm == null || parm.getActiveState() != newState) {
					// active state changed
					Map<UUID, IChangeSetHandle> newStateHandles = ConfigUtil.tableForItems(refreshedData
							.getActiveChangeSetHandles());
					Map<UUID, IChangeSet> newChangeSets = ConfigUtil
					.tableForItems(refreshedData.getActiveChangeSets());
			
					// Keyed by item id so old entries match new ones regardless of which handle
					// instance is used.
					Map<UUID, IChangeSetHandle> oldActive = ConfigUtil.tableForItems(activeTracker.getChangeSets());
					
					for (IChangeSetHandle cs : oldActive.values()) {
						UUID id = cs.getItemId();
						// A change set missing from both new lists is dropped only when the
						// refresh covers the whole active set and its component is known and not
						// stale; otherwise it is kept.
						if (!newStateHandles.containsKey(id) && !newChangeSets.containsKey(id)) {
							IComponentHandle component = activeTracker.getComponentForChangeSet(cs);
							if (component != null && fullResult && !staleComponents.contains(component.getItemId())) {
								// in the case we actually computed the whole result (which is inclusive)
								// and we are not in a hole, it is safe to remove
								activeTracker.removeChangeSet(cs);
							}
							continue;
						} else {
							// see if the state ids are still the same
							// if they are, we still need to compute the active state since
							// we have a hole that we do not want to fill.
							IChangeSetHandle handle = newStateHandles.get(id);
							if (handle != null && handle.sameStateId(cs)) {
								newStateHandles.remove(id); // no change in state, no need to process
							}
						}
					}
					// What remains has a new or unknown state and still needs resolving.
					if (!newStateHandles.isEmpty()) {
						List<IChangeSetHandle> toFetch = new ArrayList<IChangeSetHandle>();
						for (IChangeSetHandle handle : newStateHandles.values()) {
							IChangeSet knownItem = (IChangeSet)itemManager.getSharedItemIfKnown(handle);
							IComponentHandle component = knownItem != null ? knownItem.getComponent() : null;
							if (component == null) {
								component = activeTracker.getComponentForChangeSet(handle);
							}
							// Change sets of stale components are left as the tracker has them.
							if (component != null && staleComponents.contains(component.getItemId())) {
								continue;
							}
							
							// A shared copy already at the handle's state is used as is, which
							// avoids a fetch.
							if (knownItem != null && knownItem.getStateId() != null && knownItem.sameStateId(handle)) {
								activeTracker.addChangeSet(knownItem);
							} else {
								toFetch.add(handle);
							}
						}
						List<IChangeSet> completeStates = itemManager.fetchCompleteItems(toFetch, 1, monitor);
						for (IChangeSet changeSet : completeStates) {
							if (staleComponents.contains(changeSet.getComponent().getItemId())) {
								continue; // skip if the component is stale
							}
							// A fetched state that differs from the refreshed handle means the
							// reported active state no longer matches what is tracked.
							if (!recomputeActiveState) {
								IChangeSetHandle origHandle = newStateHandles.get(changeSet.getItemId());
								recomputeActiveState = !origHandle.sameStateId(changeSet);
							}
							activeTracker.addChangeSet(changeSet);
						}
					}
				} else {
					recomputeActiveState = true;
				}
	

		}
		
		// Removals run before additions, so a change set in both lists ends up tracked. Only
		// change sets the tracker already knows, in non-stale components, are removed.
		for (IChangeSetHandle changeSet : refreshedData.getActiveRemoved()) {
			IComponentHandle component = activeTracker.getComponentForChangeSet(changeSet);
			if (component != null && !staleComponents.contains(component.getItemId())) {
				activeTracker.removeChangeSet(changeSet);
			}
		}
		
		// Re-adding replaces the tracked copy but keeps its original sort time.
		for (IChangeSet changeSet : refreshedData.getActiveChangeSets()) {
			if (staleComponents.contains(changeSet.getComponent().getItemId())) {
				continue; // skip if the component is stale
			}
			activeTracker.addChangeSet(changeSet);
		}

		
		// Computed from everything tracked, including entries kept for stale components.
		if (recomputeActiveState) {
			activeState = ConfigUtil.calculateActiveState(activeTracker.getChangeSets());
		}
		
		// handle current changesets
		updateCurrents(newCurrents);
	}
	
	
	/* This is a member that just exists to hold a placeholder value. It indicates that a component previously
	 * had a default change set, but this version of the workspace does not have one.
	 */
	public static final IChangeSetHandle CURRENT_UNSET = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.generate(), null);
	
	
	/*
	 * Updates unrestricted quick family caches with the new data. The newCurrents map should contain
	 * the all the mappings from components to current changes for that component for the new ws version.
	 * Note, that the map only contains the deltas to the previous value in the quick family (if any). All 
	 * other previous mappings are kept untouched, which means that the contains all the previous mappings
	 * plus the provided deltas but with the deltas taking precedence if there was already a value present.
	 * The map can contain CURRENT_UNSET as a value to indicate unsetting of the default in a component. 
	 * (Such special values are never returned to the client!)
	 * 
	 * Precondition for correct behavior: newCurrents contains only new information on components that
	 * were cleared before from the quick family. Otherwise, this information will wrongly shadow the
	 * previous mappings of the quick family.
	 */
	private void updateCurrents(Map<IComponentHandle, IChangeSetHandle> newCurrents) {
		// Deltas overwrite earlier values. Copies are stored, so later changes to the caller's
		// handle objects do not reach the cache.
		for (Map.Entry<IComponentHandle, IChangeSetHandle> entry : newCurrents.entrySet()) {
			IComponentHandle key = entry.getKey();
			// The sentinel is matched by identity, so only that exact instance unsets. It removes
			// the component entirely, unlike unsetCurrentChangeSet, which keeps it mapped to null.
			if (entry.getValue() == CURRENT_UNSET)
				currentChangeSets.remove(key);
			else
				currentChangeSets.put(key, (IChangeSetHandle)EcoreUtil.copy((EObject)entry.getValue()));
		}
	}
	
	public IComponentHandle getComponent(IChangeSetHandle cs) {
		
		// Current mappings are scanned in full first, skipping unset entries. The tracker is the
		// fallback, and the result is null when neither knows the change set.
		for (Map.Entry<IComponentHandle, IChangeSetHandle> e : currentChangeSets.entrySet()) {
			if (e.getValue() != null && e.getValue().sameItemId(cs))
				return e.getKey();
		}
		return activeTracker.getComponentForChangeSet(cs);
	}
	
	/**
	 * Returns the state id of the active change sets for the workspace.
	 */
	public long getActiveState() {
		return activeState;
	}
	
	/**
	 * @return the active change sets in this workspace
	 * 
	 * This will return a list of change set handles which are in the Active Changes View.
	 * The change sets will be sorted (descending) by when the most recent change was last made 
	 * to the change set, as this is how the Active Changes View will display change sets.
	 * @see ChangeSetClientCache#getActiveChangeSetsByComponent(IComponentHandle)
	 */
	public List<IChangeSetHandle> getActiveChangeSets() {
		return activeTracker.getChangeSets();
	}
	
	/**
	 * Utility method to prune the active change sets from the version cache to just 
	 * the components that the user is interested in.
	 * 
	 * @param component the component to get the active change sets for
	 * @return  a list of change set handles that are in the active change
	 * sets list, which are associated with component. This will return an empty list if
	 * there are are no active change sets for the component. The change sets will be
	 * sorted (descending) by when the most recent change was last made to the change set, as
	 * this is how the Active Changes View will display change sets.
	 */
	public List<IChangeSetHandle> getActiveChangeSetsByComponent(IComponentHandle component) {
		return activeTracker.getByComponent(component);
	}
	
	/**
	 * @param component the component to get the current change set
	 * @return the current change set for the specified component in this workspace. This may return null
	 * if no change set of the component is current in the workspace.
	 */
	public IChangeSetHandle getCurrentChangeSet(IComponentHandle component) {
		// Null both for a component never mapped and for one that was unset. The lookup matches by
		// item id.
		return currentChangeSets.get(component);
	}
	
	/**
	 * This is the backing map, not a copy, so changes made by callers alter this cache.
	 */
	public Map<IComponentHandle, IChangeSetHandle> getCurrentChangeSets() {
		return currentChangeSets;
	}

	/**
	 * Stores the handle as given, without the copy that updateCurrents makes.
	 */
	public void setCurrentChangeSet(IComponentHandle component, IChangeSetHandle changeSet) {
		currentChangeSets.put(component, changeSet);
	}
	
	/*
	 * Keeps the component in the map but with no current change set
	 */
	public void unsetCurrentChangeSet(IComponentHandle component) {
		currentChangeSets.put(component, null);
	}
	
	/**
	 * @param changeSet the change set to remove
	 * @return the component of the change set if and only if the change set was the current default for that component AND the change set was removed. Otherwise returns null.
	 */
	public IComponentHandle removeCurrent(IChangeSetHandle changeSet) {
		// Only the first entry with the same item id is cleared, and its component stays mapped to
		// null.
		for (Map.Entry<IComponentHandle, IChangeSetHandle> entry : currentChangeSets.entrySet()) {
			if (changeSet.sameItemId(entry.getValue())) {
				entry.setValue(null);
				return entry.getKey();
			}
		}
		return null;
	}
}
