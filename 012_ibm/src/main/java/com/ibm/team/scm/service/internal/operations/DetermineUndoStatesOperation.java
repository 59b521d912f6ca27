package com.ibm.team.scm.service.internal.operations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemInfoData;
import com.ibm.team.scm.common.internal.Change;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.Conflict;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.service.internal.Messages;
import com.ibm.team.scm.service.internal.ScmServiceInternal;
import com.ibm.team.scm.service.internal.ScmTransactionContext;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.history.UUState;
import com.ibm.team.scm.service.internal.history.VItemHistory;
import com.ibm.team.scm.service.internal.tasks.IInternalScmService;
import com.ibm.team.scm.service.internal.utils.ConfigurationUtils;
import com.ibm.team.scm.service.internal.utils.ConflictUtils;
import com.ibm.team.scm.service.internal.utils.HistoryGraphUtil;
import com.ibm.team.scm.service.internal.utils.IExceptionFactory;
import com.ibm.team.scm.service.internal.utils.ItemHistoryMap;
import com.ibm.team.scm.service.internal.utils.ItemReportStore;
import com.ibm.team.scm.service.internal.utils.Merger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compute the states to which the items will be set so that
 *   the change sets being undone are no longer present.
 *   This computation is done using the histories of the items, with the
 *   changes of the undone change sets removed.
 * 
 */
public class DetermineUndoStatesOperation {

    /**
     * Create a DetermineUndoStatesOperation for the component entry
     * 
     * @param wce the component entry on which the undo takes place
     * @param unwoundChangeSets the change sets being undone
     * @param conflictedItems the items whose changes are being undone
     * @param existingConflicts the conflicts currently present, by item id
     * @param rtc the transaction context on which the undo takes place
     */
    public DetermineUndoStatesOperation(ComponentEntry wce, ChangeSet[] unwoundChangeSets, List<IVersionableHandle> conflictedItems,
            Map<UUID, Conflict> existingConflicts, ScmTransactionContext rtc) {
        // An empty list of items is rejected as well as null arguments.
        if (wce == null || rtc == null || unwoundChangeSets == null || conflictedItems == null || conflictedItems.size() == 0
            || existingConflicts == null)
            throw new IllegalArgumentException();
        
        this.ce = wce;
        this.rtc = rtc;
        this.changeSets = unwoundChangeSets;
        this.undoneItemHandles = conflictedItems;
        this.undoneItemIds = ConfigUtil.getItemIds(conflictedItems);
        this.existingConflicts = existingConflicts;
        // Holds ids of items whose fork goes away; only items with existing conflicts can be
        // added, hence the size.
        this.forksRemoved = new HashSet<UUID>(existingConflicts.size());
    }

    /**
     * Structure for the result from the undo operation
     * 
     *
     */
    public static class Result {
        public Result(List<VersionableHandle> handles, ItemReportStore conflicts, Set<UUID> removed) {
            this.handles = handles;
            this.conflicts = conflicts;
            this.removed = removed;
        }
        
        public Set<UUID> getPotentialConflictResolutions()
        {
            return removed;
        }
        
        public ItemReportStore getConflicts()
        {
            return conflicts;
        }

        public List<VersionableHandle> getHandles()
        {
            return handles;
        }
        
        private final List<VersionableHandle> handles;
        private final ItemReportStore conflicts;
        private final Set<UUID> removed;
    }

    public Result run()
    throws TeamRepositoryException
    {
        // Must run first: it validates the change sets and fills itemHandleTable and activeMap,
        // which every later step reads.
        initialize();
        
        //every conflicted item gets an entry in the handle table
        for (UUID conflictedItemId : existingConflicts.keySet())
        {
            // The handles taken from the undone changes win; a conflict's versionable is used only
            // for conflicted items not being undone.
            if(!itemHandleTable.containsKey(conflictedItemId))
            {
                itemHandleTable.put(conflictedItemId, (VersionableHandle) existingConflicts.get(conflictedItemId).getVersionable());
            }
        }
        
        boolean useLca = rtc.service(IInternalScmService.class).isLcaEnabled();
        
        // Must come before processHistories, which reads the history suffixes built here.
        computeItemHistorySuffixesForUndo(useLca);
                
        processHistories();
        
        // The removed set holds only items that were forked before the undo and have a single end
        // state after it.
        return new Result(stateHandles, conflicts, forksRemoved);
    }
    
    
    /*
     * PRECONDITIONS: The item history table for the items being affected by the changesets already
     * exists and is correct.
     */
    protected void processHistories()
    throws TeamRepositoryException
    {
        stateHandles = new ArrayList<VersionableHandle>(undoneItemHandles.size());
        
        conflicts = new ItemReportStore(ce.getComponent(), new HashMap<>());
        
        for (int index = 0; index < undoneItemHandles.size(); index++) {
            UUID itemId = undoneItemHandles.get(index).getItemId();
            
            // Every undone item has an entry here, because initialize puts each undone id in
            // itemHandleTable and the history map is built from that table.
            VItemHistory suffix = (VItemHistory) itemHistoryTable.get(itemId);

            IVersionableHandle handle = itemHandleTable.get(itemId);
            String path = null;
            
            // Zero end states means the history gave no state, and more than one means a fork;
            // both are errors, so only a single end state yields a result.
            switch (suffix.endStates().size())
            {
            case 0:
                //if we have no history information, then compute the path and use that in the error
                path = ConfigurationUtils.getPathOrNull(rtc.getConfigForComponentEntry(ce), handle, rtc);
                if (path != null)
                {
                    // report the error with the item's path
                    throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(
                            NLS.bind(Messages.getString("DetermineUndoStatesOperation.0"),  //$NON-NLS-1$
                                    path), handle);
                }
                else
                {
                    throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(
                            Messages.getString("DetermineUndoStatesOperation.2"),  //$NON-NLS-1$
                            handle);
                }
                
            case 1:
                // createHandle gives null for a null state, so stateHandles can hold null entries;
                // entries are added in undoneItemHandles order.
                stateHandles.add(createHandle(itemId, suffix.endState().getStateUUID()));
                //did this resolve a conflict?
                checkForResolution(itemId);
                break;
                
            default:
            {
                // More than one end state: the history is forked
                path = ConfigurationUtils.getPathOrNull(rtc.getConfigForComponentEntry(ce), handle, rtc);
                // Built even when path is null and passed with the fork error.
                IItemInfoData losingTarget = IItemInfoData.FACTORY.create(ce.getWorkspace(), ce.getComponent(), handle, path);
                
                if (path != null)
                {
                    // report the error with the item's path
                    throw HistoryGraphUtil.getNWayForkFactory().createException(
                            NLS.bind(Messages.getString("DetermineUndoStatesOperation.1"),  //$NON-NLS-1$
                                    path, new Object[] {losingTarget}));
                }
                else
                {
                    throw HistoryGraphUtil.getNWayForkFactory().createException(
                            Messages.getString("DetermineUndoStatesOperation.3"),  //$NON-NLS-1$
                            losingTarget);
                }
            }
           
            }
        }
    }
    
    /**
     * Reports an item only if it was forked before the undo and its history now has fewer than two
     * end states.
     */
    private void checkForResolution(UUID itemId)
    throws TeamRepositoryException
    {
        //according to the active map, there was a fork on this item
        Boolean isActive = activeMap.get(itemId);
        // A missing entry counts as not forked, and the null check prevents an unboxing failure.
        if(isActive != null && isActive)
        {
            //if the suffix is now not a fork, then the item no longer needs resolving
            VItemHistory historyInfo = (VItemHistory) itemHistoryTable.get(itemId);
            if (historyInfo.endStates().size() < 2) {
                forksRemoved.add(itemId);
            }
        }
    }

    /**
     * @param itemId
     * @param versionGraphNode the state id, or <code>null</code>
     * @return the handle for the item in the given state, or <code>null</code> if there is no state
     */
    private VersionableHandle createHandle(UUID itemId,
            UUID versionGraphNode)
    {
        if (versionGraphNode == null) // no state to create a handle for
            return null;
        return (VersionableHandle)itemHandleTable.get(itemId).getItemType().createItemHandle(itemId, versionGraphNode);
    }
    
    /*
     * Initialize table of versionable handles from changesets
     * @throws TeamRepositoryException
     */
    private void initialize()
    throws TeamRepositoryException
    {
        itemHandleTable = new HashMap<UUID, IVersionableHandle>();
        
        Map<UUID, IChange> changeMap = new HashMap<UUID, IChange>();
        Set<UUID> csIds = new HashSet<UUID>(changeSets.length);
        for (int i = 0; i < changeSets.length; i++) {
            // Keyed by item id, so if several change sets change the same item, the change from
            // the later array entry is the one kept.
            changeMap.putAll(ConfigUtil.changeSetToMap(changeSets[i]));
            csIds.add(changeSets[i].getItemId());
        }
        //ensure that all change sets being undone are active in the component entry
        if (!ConfigUtil.getItemIds(HistoryGraphUtil.activeChangeSetHandles(rtc, ce.getHistoryGraphNode())).containsAll(csIds))
            throw new IllegalArgumentException();
        // Every undone item must be changed by one of the undone change sets; this also means
        // changeMap.get(id) below is never null.
        if (!changeMap.keySet().containsAll(undoneItemIds))
            throw new IllegalArgumentException();
        
        for (UUID id : undoneItemIds) {
            itemHandleTable.put(id, (VersionableHandle)(changeMap.get(id).item()));   
        }

        // Computed before any history is altered, so it records which items were forked before the
        // undo.
        activeMap = ConflictUtils.calculateConflictsForActivity(ce, rtc);
    }
    
    /*
     * Assure that itemHistoryTable has an entry for all items affected 
     * by the change sets being undone.
     * 
     * All items initially have empty suffixes. 
     */
    private void computeItemHistorySuffixesForUndo(boolean useLca)
    throws TeamRepositoryException
    {
        if (itemHandleTable.isEmpty())
            return;
        
        this.itemHistoryTable = ItemHistoryMap.createItemHistoryMap(itemHandleTable, useLca);
        
        //currently unresolved items
        Map<UUID, IVersionableHandle> unresolvedItems = new HashMap<UUID, IVersionableHandle>(itemHandleTable);

        //start at the point where undo takes place
        String startingHash = ce.getHistoryGraphNode();
        
        //the first inactive change set found, if any
        Map.Entry<HistoryGraphNode, ChangeSet> next = null;
        
        //create an iterator over the changesets whose changes affect the unresolved item
        Merger.ScmPagedIterator<Map.Entry<HistoryGraphNode, ChangeSet>> iterator = 
            this.rtc.getChangeSetsAffectingVersionableItemsIterator(
                    startingHash, 
                    unresolvedItems.values().toArray(new IVersionableHandle[unresolvedItems.values().size()]),
                    false, true);
        // The finally block closes whichever iterator is current, including one that replaced the
        // first.
        try {
            //walk the active change sets affecting the items
            while (iterator.hasNext(2048)) {
                
                //get the next change set entry
                Map.Entry<HistoryGraphNode, ChangeSet> recentChangeSetsAffecting =
                    iterator.next(2048);

                // The first inactive change set ends the walk over active history; it is kept in
                // next as the starting point for the second phase.
                if (!recentChangeSetsAffecting.getValue().isActive()) {
                    next = recentChangeSetsAffecting;
                    break;
                }
                
                //add this change set's changes to the histories of the unresolved items
                this.itemHistoryTable.prependEraForAffectedItems(recentChangeSetsAffecting.getValue(),
                        unresolvedItems, 
                        rtc);
                
            }
            
            //remove the undone changes from the history
            removeUndoChangesFromItemHistories();
            
            
            // Each pass resolves items that now have end states, gives the null state to the rest
            // once no earlier change set remains, then either reads the rest from a stored
            // configuration or prepends the next change set.
            do {
                // Captured before the pass, so items resolved in this pass do not change whether a
                // previous change set exists.
                boolean hasPrevious = (next != null);
                boolean madeChanges = false;
                
                //for each item to be resolved
                nextUnresolvedItem:
                for (Iterator<UUID> i = unresolvedItems.keySet().iterator(); i.hasNext();) {
                    
                    UUID itemId = i.next();
                    VItemHistory hist = (VItemHistory) itemHistoryTable.get(itemId);
                
                    //if the item has been resolved
                    if (!hist.endStates().isEmpty()) {
                        // Removing through the key-set iterator also removes the entry from
                        // unresolvedItems.
                        i.remove();
                        madeChanges = true;
                        continue nextUnresolvedItem;
                    } else if (!hasPrevious) {
                        //item not yet resolved
                        //it has no previous, give it the empty UUID state
                        //since it has not been modified until this point
                        hist.setPointState(UUState.NULL_STATE);
                        //no longer unresolved
                        i.remove();
                        madeChanges = true;
                    }
                }
                
                if (unresolvedItems.isEmpty())
                    break;
                
                Map.Entry<HistoryGraphNode, ChangeSet> recentChangeSetsAffecting = next;
                
                // startingHash does not change in this loop, so each pass looks up the same node's
                // configuration.
                ConfigurationHandle config = rtc.getConfigForHistoryGraphNode(startingHash);
                
                //read the remaining states from the configuration
                if (config != null) {
                    
                   Map<UUID, StateSelection> stateMap = rtc.retrieveStateSelections(
                            config, 
                            unresolvedItems.values(), 
                            null,
                            2);

                    //state spec within config
                    for (Map.Entry<UUID, StateSelection> e : stateMap.entrySet()) {

                        UUID itemId = e.getKey();
                        VItemHistory hist = (VItemHistory) itemHistoryTable.get(itemId);
                        
                        //no value means it does not exist in the config
                        UUID stateId = e.getValue().getState();
                        
                        // A missing state means the item is not in the configuration, so it is
                        // treated as never having existed.
                        if (stateId == null) {
                            hist.setPointState(UUState.NULL_STATE);
                        } else {
                            hist.setPointState(new UUState(stateId));
                        }
                    }
                    
                    //done all unresolved are set, bail from loop
                    break;
                }
                
                // Reaching here means next is not null: when it is null, every unresolved item is
                // resolved or given the null state in the pass above, so the loop has already
                // broken out.
                itemHistoryTable.prependEraForAffectedItems(recentChangeSetsAffecting.getValue(), unresolvedItems, rtc);
                
                //find out if we need to update the iterator. 
                if (madeChanges) {
                    iterator.close();
                    iterator = rtc.getChangeSetsAffectingVersionableItemsIterator(
                            recentChangeSetsAffecting.getKey().getAncestorHash(),
                            unresolvedItems.values().toArray(new IVersionableHandle[unresolvedItems.values().size()]),
                            false, true);
                }
                
                //we don't get to go here if we found a config
                if (iterator.hasNext(2048)) {
                    next = iterator.next(2048);
                } else {
                    next = null;
                }
                
            } while (true); // loop ends upon unresolved items being empty
            
        }
        finally
        {
            // Closing the original iterator after it was closed and replaced relies on close
            // tolerating a second call on the replaced one.
            iterator.close();
        }

    }

    /** 
     * Removes the changes of the undone change sets from the histories of the undone items.
     */
    private void removeUndoChangesFromItemHistories() {
        // Only changes to undone items are removed; changes the same change sets make to other
        // items stay in their histories.
        for (int i = 0; i < this.changeSets.length; i++) {
            for (Iterator<Change> iterator = this.changeSets[i].changes().iterator(); iterator.hasNext();) {
                Change change = iterator.next();
                UUID itemID = change.getItem().getItemId();
                if (undoneItemIds.contains(itemID))
                {
                    VItemHistory itemHistory = (VItemHistory) itemHistoryTable.get(itemID);
                    // Items without a history entry are skipped.
                    if (itemHistory != null)
                        itemHistory.removeChange(ScmServiceInternal.convertChange(changeSets[i], change));
                }
            }           
        }
    }
    
    private final ScmTransactionContext rtc;
    private final ChangeSet[] changeSets;
    private final Set<UUID> undoneItemIds;
    private final Map<UUID, Conflict> existingConflicts;
    
    //itemHandleTable is populated by initialize()
    private Map<UUID, IVersionableHandle> itemHandleTable;
    /**
     * Its order fixes the order of the handles in the result.
     */
    private List<IVersionableHandle> undoneItemHandles;
    
    //Populated by computeItemHistorySuffixesForUndo()
    private ItemHistoryMap itemHistoryTable;
    
    //computed by our reduction of the last states
    private List<VersionableHandle> stateHandles;
    private ItemReportStore conflicts;
    private Set<UUID> forksRemoved;
    
    private final ComponentEntry ce;
    private Map<UUID, Boolean> activeMap;
}
