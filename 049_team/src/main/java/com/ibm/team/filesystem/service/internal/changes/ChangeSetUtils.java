/*
 * Groups versionables by the active change set in the workspace that holds their change, for the
 * component set by reset. Active change sets are fetched once per reset and cached as a map from
 * changed item id to change set. Relations recorded by saveRelation let an item with no change of
 * its own take the change set of a related item, found by a search through those relations.
 * Callers reset for a component, save relations, then call organizeChangeSets or getChange.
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
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetsPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeSetUtils {
    private ServiceHelper services;
    /**
     * Raw map from a versionable id to the set of ids related to it; saveRelation keeps it
     * symmetric.
     */
    private HashMap relations;
    private IWorkspaceHandle workspaceHandle;
    private IComponentHandle currentComponent;
    /**
     * Maps a changed item id to the active change set that holds that change. It is null until
     * first loaded and is cleared by reset.
     */
    private HashMap<UUID, IChangeSet> changes;
    private ISynchronizationTimes[] syncTimes;
    public ChangeSetUtils(ServiceHelper serviceHelper, IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes) throws TeamRepositoryException {
        this.services = serviceHelper;
        this.workspaceHandle = workspaceHandle;
        this.relations = new HashMap();
        this.syncTimes = syncTimes;
    }
        
    /**
     * This method records that the changes of two versionables are related.  This method needs
     * to be called before the change sets are organized.
     */
    public void saveRelation(IVersionableHandle versionable1, IVersionableHandle versionable2) {
        Set related = (Set)relations.get(versionable1.getItemId());
        if (related == null) {
            related = new HashSet();
            relations.put(versionable1.getItemId(), related);
        }
        related.add(versionable2.getItemId());
        // The relation is stored in both directions, so the search in getChangeSet can walk from
        // either versionable.
        related = (Set)relations.get(versionable2.getItemId());
        if (related == null) {
            related = new HashSet();
            relations.put(versionable2.getItemId(), related);
        }
        related.add(versionable1.getItemId());
    }
    /**
     * Tells the utils class to restart for the given component. This clears the cached active
     * change sets and the saved relations.
     */
    public void reset(IComponentHandle component) {
        currentComponent = component;
        changes = null;
        this.relations = new HashMap();
    }
    /**
     * The method will use the data from saveRelation to partition changes into changesets.  The parameter is
     * a list of collections of versionables. The result maps each change set to an array of lists in which the
     * element at an index holds the versionables from the collection at the same index.
     */
    public HashMap organizeChangeSets(Collection[] versionables) throws TeamRepositoryException {
        HashMap result = new HashMap();
        // Loads the active change sets only once; later calls reuse the cache until reset.
        getActiveChangeSets();
        for (int i = 0; i < versionables.length; i++) {
            decideChangeSets(i, versionables.length, versionables[i], result);
        }            
        return result;
    }
    
    public IChangeSetHandle getDefaultChangeset(IComponentHandle component) throws TeamRepositoryException {
    	return services.getScmService().getCurrentChangeSet(workspaceHandle, component, this.syncTimes, null);
    }
    
    private void getActiveChangeSets() throws TeamRepositoryException {
        if (this.changes != null) return;
        
        // need to determine which change sets have changes
        ComponentChangeSetsPair[] pairs = services.getScmService().activeChangeSetsByComponent(workspaceHandle, this.syncTimes, null);
        
        Object[] changeSets;
        if (pairs.length != 0) {
            IChangeSetHandle[] handles = new IChangeSetHandle[0];
            // If no pair matches the current component, handles stays empty and nothing is cached
            // for it.
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i].getComponent().sameItemId(currentComponent)) {
                    List csHandles = pairs[i].getChangeSets();
                    handles = (IChangeSetHandle[])csHandles.toArray(new IChangeSetHandle[csHandles.size()]);
                    break;
                }
            }
            // Only the item id and the changes are fetched, since the lookup needs nothing else.
            changeSets = services.getRepoItemService().fetchItems(handles, new String[] {IItem.ITEM_ID_PROPERTY, IChangeSet.CHANGES_PROPERTY});
        } else {
            changeSets = new IChangeSet[0];
        }
        changes = new HashMap();
        for (int i = 0; i < changeSets.length; i++) {
            Iterator i2 = ((IChangeSet)changeSets[i]).changes().iterator();
            while (i2.hasNext()) {
                IChange change = (IChange)i2.next();
                // An item changed in more than one active change set maps to the last one seen.
                changes.put(change.item().getItemId(), (IChangeSet)changeSets[i]);
            }
        }
    }
    
    /**
     * Each versionable must be a VersionableHandle. A versionable with no change set found,
     * directly or through relations, is grouped under a null key. Each new change set gets
     * maxLists empty lists, so the list at every index exists before any add.
     */
    private void decideChangeSets(int index, int maxLists, Collection versionables, HashMap changeSets) {
        Iterator i = versionables.iterator();
        while (i.hasNext()) {
            VersionableHandle versionable = (VersionableHandle)i.next();
            // The context starts with the versionable itself, so the search never comes back to
            // it.
            Set cntxt = new HashSet();
            cntxt.add(versionable.getItemId());
            IChangeSet cs = getChangeSet(versionable.getItemId(), relations, changes, cntxt);
            ArrayList cntxts[] = (ArrayList[])changeSets.get(cs);
            if (cntxts == null) { 
                cntxts = new ArrayList[maxLists];
                for (int j = 0; j < maxLists; j++) {
                    cntxts[j] = new ArrayList();
                }                
                changeSets.put(cs, cntxts);
            }
            cntxts[index].add(versionable);
        }                    
    }

    /**
     * This method tries to find the change set associated with the versionable by checking
     * all the relations until a change set is found.
     */
    private IChangeSet getChangeSet(UUID versionable, Map relations, Map changes, Set context) {
        // Depth-first search. Example: A has no change of its own and is related to B, which is
        // related to A and C, and C is in change set CS. A misses, B misses, A is already in
        // context and skipped, and C returns CS. The context is shared across the whole search, so
        // cycles end.
        IChangeSet cs = (IChangeSet)changes.get(versionable);
        if (cs == null) {
            Set related = (Set)relations.get(versionable);
            if (related != null) {
                Iterator i = related.iterator();
                while (i.hasNext()) {
                    UUID nextUpId = (UUID)i.next();
                    if (context.add(nextUpId)) {
                        cs = getChangeSet(nextUpId, relations, changes, context);
                        if (cs != null) return cs;
                    }
                }
            }
        }
        return cs;
    }
    
    /**
     * Returns the change to item from the change set indexed for it, or null when the item has no
     * change in any active change set.
     */
    public IChange getChange(IVersionableHandle item) throws TeamRepositoryException {
        getActiveChangeSets();
        IChangeSet changeSet = changes.get(item.getItemId());
        if (changeSet != null) {
        	Iterator i = changeSet.changes().iterator();
        	while  (i.hasNext()) {
        		IChange change = (IChange)i.next();
        		if (change.item().sameItemId(item)) {
        			return change;
        		}
        	}
        }
        return null;
    }
}
