/*
 * Groups versionables to be committed by the active change set that already holds a change to
 * them, or to an item linked to them by saved relations. A caller calls reset with a component,
 * records pairs with saveRelation, then calls organizeChangeSets. The component's active change
 * sets are fetched once and cached until the next reset. The result maps each change set, or null
 * when none is found, to an array of lists that lines up with the input lists.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetsPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Utility functions to figure out what changesets should be committed. */
public class ChangeSetUtils {


    private ServiceHelper services;
	/**
	 * Symmetric adjacency map from an item id to the ids of items that must share its change set.
	 */
	private Map<UUID, Set<UUID>> relations;
	private IWorkspaceHandle workspaceHandle;
	private IComponentHandle currentComponent;
	/**
	 * Item id to the active change set containing a change to that item; null means not loaded yet
	 * for the current component.
	 */
	private HashMap<UUID, IChangeSet> changes;
	private ISynchronizationTimes[] syncTimes;

	/**
	 * Creates an instance of this utility class for the given workspace that
	 * determines the changesets for an delta that is to be committed.
	 * 
	 * @param workspaceHandle
	 *            The workspace for which this instance is active.
	 * @param syncTimes
	 *            Synchronization times for the given workspace.
	 * @throws TeamRepositoryException
	 */
	public ChangeSetUtils(ServiceHelper serviceHelper, IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes) throws TeamRepositoryException {
		this.services = serviceHelper;
		this.workspaceHandle = workspaceHandle;
		// Initialized here so saveRelation works before the first reset; the component itself is
		// only set by reset.
		relations = new HashMap<UUID, Set<UUID>>();
		this.syncTimes = syncTimes;
	}

	// Records that two versionables should be committed in the same changeset.
    public void saveRelation(IVersionableHandle versionable1, IVersionableHandle versionable2) {
    	// Stores the link in both directions, so saveRelation(A, B) gives A to {B} and B to {A};
    	// repeating a pair changes nothing because the values are sets.
    	Set<UUID> related = relations.get(versionable1.getItemId());
    	if (related == null) {
    		related = new HashSet<UUID>();
    		relations.put(versionable1.getItemId(), related);
    	}
    	related.add(versionable2.getItemId());
    	
    	related = relations.get(versionable2.getItemId());
    	if (related == null) {
    		related = new HashSet<UUID>();
    		relations.put(versionable2.getItemId(), related);
    	}
    	related.add(versionable1.getItemId());    	
    }

	/** Clears all past relations and existing active changes and sets up for a new round of determining changesets. */
	public void reset(IComponentHandle component) {
		this.currentComponent = component;
		// Dropping the cache forces organizeChangeSets to reload active change sets for the new
		// component.
		changes = null;
		relations = new HashMap<UUID, Set<UUID>>();
	}


    public Map<IChangeSet, List<IVersionableHandle>[]> organizeChangeSets(Collection<IVersionableHandle>[] versionableLists) throws TeamRepositoryException {
		// A HashMap is used because the key can be null for versionables with no matching change
		// set.
		Map<IChangeSet, List<IVersionableHandle>[]> changeSetsToCommit = new HashMap<IChangeSet, List<IVersionableHandle>[]>();
    	getActiveChangeSets();
    	// Slot i of every value array collects the versionables taken from versionableLists[i].
    	for (int i=0; i<versionableLists.length; i++) {
    		decideChangeSets(i, versionableLists.length, versionableLists[i], changeSetsToCommit);
    	}
    	return changeSetsToCommit;
    }

	public IChangeSetHandle getDefaultChangeset(IComponentHandle component) throws TeamRepositoryException {
		// Passes no progress monitor to the scm service.
		return services.getScmService().getCurrentChangeSet(workspaceHandle, component, syncTimes, null);
	}

	private void getActiveChangeSets() throws TeamRepositoryException {
		// Reuses the map loaded since the last reset.
		if (changes != null) {
			return; // already got 'em
		}
		final ComponentChangeSetsPair[] changeSetHandlePairs = services.getScmService().activeChangeSetsByComponent(workspaceHandle, syncTimes, null);
		Object[] changeSetItems;
		if (changeSetHandlePairs.length == 0) {
			changeSetItems = new IChangeSet[0];
		} else {
			// Stays empty when no pair matches the current component, so the fetch below then gets
			// no handles.
			IChangeSetHandle[] changeSetHandles = new IChangeSetHandle[0];
			for (int i=0; i<changeSetHandlePairs.length; i++) {
				// Only the first pair for the current component is used.
				if (changeSetHandlePairs[i].getComponent().sameItemId(currentComponent)) {
					List<IChangeSetHandle> csHandles = changeSetHandlePairs[i].getChangeSets();
					changeSetHandles= csHandles.toArray(new IChangeSetHandle[csHandles.size()]);
					break;
				}
			}
			// Fetches only the id and changes properties, which is all the map below needs.
			changeSetItems = services.getRepoItemService().fetchItems(changeSetHandles,  new String [] {IItem.ITEM_ID_PROPERTY, IChangeSet.CHANGES_PROPERTY});
		}

		changes = new HashMap<UUID, IChangeSet>();
		for (int i=0; i<changeSetItems.length; i++) {
			// If one item has changes in several change sets, the last change set processed wins
			// in the map.
			for (Iterator iChanges = ((IChangeSet)changeSetItems[i]).changes().iterator(); iChanges.hasNext();) {
				IChange change = (IChange)iChanges.next();
				changes.put(change.item().getItemId(), (IChangeSet)changeSetItems[i]);
			}
		}
	}

	private void decideChangeSets(int index, int maxLists, Collection<IVersionableHandle> handles, Map<IChangeSet, List<IVersionableHandle>[]> changeSetsToCommit) {
		for (IVersionableHandle versionable : handles) {			
			// A fresh set per versionable, so each search starts with only its own item marked.
			Set<UUID> seen = new HashSet<UUID>(); // avoids following circular relationships
			seen.add(versionable.getItemId());
			IChangeSet changeSet = getChangeSet(versionable.getItemId(), relations, this.changes, seen);
			
			List[] existingCs = changeSetsToCommit.get(changeSet);
			if (existingCs == null) {
				// All slots are created at once so any later index can be filled without a null
				// check.
				existingCs = new ArrayList[maxLists];
				for (int i=0; i<maxLists; i++) {	
					existingCs[i] = new ArrayList<IVersionableHandle>();
				}
				changeSetsToCommit.put(changeSet, existingCs);
			}
			existingCs[index].add(versionable);
		}
	}
	
	/**
	 * Depth-first search: a direct entry in changes wins; otherwise related items not yet seen are
	 * searched in turn and the first change set found is returned. For example, if A relates to B,
	 * B to C, and C is in change set X, A resolves to X. If A and B relate only to each other and
	 * neither has a change, the seen set stops the cycle and the result is null.
	 */
	private IChangeSet getChangeSet(UUID itemId, Map<UUID, Set<UUID>> relations, Map<UUID, IChangeSet> changes, Set<UUID> seen) {
		IChangeSet changeSet = changes.get(itemId);
		if (changeSet == null) {
			Set<UUID> related = relations.get(itemId);
			if (related == null) {
				return null;
			}
			for (Iterator<UUID> relatedIter = related.iterator(); relatedIter.hasNext();) {
				UUID relatedItemId = relatedIter.next();
				if (seen.add(relatedItemId)) {
					changeSet = getChangeSet(relatedItemId, relations, changes, seen);
					if (changeSet != null) {
						return changeSet;
					}
				}
			}
		}
		// Also null when related items exist but none of them leads to a change set.
		return changeSet;
	}

}
