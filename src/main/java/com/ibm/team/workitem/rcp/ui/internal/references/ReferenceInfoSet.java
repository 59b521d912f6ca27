package com.ibm.team.workitem.rcp.ui.internal.references;

import com.ibm.team.links.common.IReference;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collection of {@link ReferenceInfo} data structures.  Each structure references a single {@link IReference} (a link) and the targets
 * to which that reference applies.  This flexibility is to accommodate references that apply to only one entry in a collection of entries,
 * as well as references that apply to all or many entries.
 * <p>
 * External users of this class: call {@link #createFrom(List, IQueryableLinkAttribute)} to populate a ReferenceInfoSet with
 * all references for all work items in the collection.
 * <p>
 * Internal associations:  {@link #createFrom(List, IQueryableLinkAttribute)} populates {@link #fAllInfos}. Subsequent updates are 
 * processed by {@link #add(IReference)}, {@link #remove(IReference)} and {@link #assignToAll(ReferenceInfo)}, which maintain
 * the {@link #fAddedReferencesByWorkItemId} and {@link #fRemovedReferencesByWorkItemId} collections read by
 * {@link #getReferencesToAdd(int)} and {@link #getReferencesToRemove(int)}.
 */
public class ReferenceInfoSet {
    /**
     * Ensures that IReference comparisons use all details of the references being compared, and not the default
     * reference equals, which just compares the primary key / handle.
     */
    private static final CollectionUtils.Equalizer<IReference> REFERENCE_EQUALIZER = new CollectionUtils.Equalizer<IReference>() {
        @Override
        public boolean areEqual(IReference valueA, IReference valueB) {
            // A null on either side never matches, not even another null, so a null reference
            // can't be found, removed or merged.
            if (valueA != null && valueB != null) {
                // Compares all reference details, so two references with the same handle but
                // different details stay separate entries.
                return valueA.sameDetailsAs(valueB);
            }
            return false;
        }
    };
    
    /**
     * References present in the work items that were selected when the operation was started.
     */
    private final UniqueValuesMultiMap fInitialReferencesByWorkItemId;
    
    /**
     * References that have been added to the work items but not yet applied.
     */
    private final UniqueValuesMultiMap fAddedReferencesByWorkItemId;
    
    /**
     * References that have been removed but not yet applied.
     */
    private final UniqueValuesMultiMap fRemovedReferencesByWorkItemId;
    
    /**
     * All References including both existing and those that will be added.
     */
    private final UniqueReferenceInfoList fAllInfos;
    
    /**
     * List that maintains ReferenceInfo instances with the following features:
     * - List of Ids to which the reference applies.
     * - List of all Ids against which the reference is being processed.
     * - The Reference itself which is associated with the ReferenceInfo.
     * <br/>
     * The outer most collection enforces a unique list of ReferenceInfo instances, though ReferenceInfo does
     * not ensure a unique reference.  This allows ReferenceInfo clients to ensure that an {@link IReference} matches
     * the number of instances that require it.
     */
    private static class UniqueReferenceInfoList {
        /**
         * At most one info per distinct reference, as judged by REFERENCE_EQUALIZER;
         * add(IReference, int) merges matches into the existing info.
         */
        private final List<ReferenceInfo> fAllInfos;
        private final Set<Integer> fAllWorkItems;
        
        /**
         * Constructor that populates this structure with all known work item Ids.
         *
         * @param workItemIds
         */
        public UniqueReferenceInfoList(Collection<Integer> workItemIds) {
            fAllInfos = new ArrayList<ReferenceInfo>();
            // Own copy of the operation's ids; every info created here gets its own copy as well.
            fAllWorkItems = new HashSet<Integer>();
            fAllWorkItems.addAll(workItemIds);
        }
        
        /**
         * Remove the specified {@link ReferenceInfo} from the unique list.
         *
         * @param toRemove ReferenceInfo to remove.
         */
        public void remove(ReferenceInfo toRemove) {
            for (int idx=0; idx<fAllInfos.size(); idx++) {
                // Matches by details rather than identity. Since entries are kept distinct,
                // removing the first match removes the only one.
                if (REFERENCE_EQUALIZER.areEqual(toRemove.getReference(), fAllInfos.get(idx).getReference())) {
                    fAllInfos.remove(idx);
                    break;
                }
            }
        }
        
        /**
         * The size of this unique list.
         *
         * @return current number of unique elements in the unique list.
         */
        public int size() {
            return fAllInfos.size();
        }
        
        /**
         * Get array of all reference info's presently in the unique list.
         *
         * @return Array of {@link ReferenceInfo}.
         */
        public ReferenceInfo[] getAllInfos() {
            // A snapshot array: later adds or removes don't change it, but the infos in it are the
            // live objects.
            return fAllInfos.toArray(new ReferenceInfo[fAllInfos.size()]);
        }
        
        /**
         * Get the total number of work items to which this operation applies.
         *
         * @return count of work items.
         */
        public int getTotalWorkItems() {
            return fAllWorkItems.size();
        }
        
        /**
         * Get the set of all work items to which this operation applies.
         *
         * @return the work item Ids
         */
        public Set<Integer> getAllWorkItems() {
            // Returns the live set; ReferenceInfoSet.getAllWorkItemIds wraps it read-only for
            // outside callers.
            return fAllWorkItems;
        }

        /**
         * Add a constructed {@link ReferenceInfo} instance assumed to be unique. An additional constraint is that the reference info must have been constructed
         * with the {@link UniqueReferenceInfoList#fAllWorkItems} set.
         */
        void add(ReferenceInfo uniqueReferenceInfo) {
            // Does not check for duplicates. ReferenceInfoSet.add calls this only after get() has
            // returned null for the reference.
            fAllInfos.add(uniqueReferenceInfo);
        }
        
        /**
         * Add the specified reference for the specified work Id, either to an existing reference in the list,
         * or as a new reference.
         * 
         * @param reference The reference to add.
         * @param workItemId The work item Id to associate the reference with.
         */
        void add(IReference reference, int workItemId) {
            // Example: items {1,2,3}, with R on 1 and 3, gives one info that applies to {1,3}. It
            // does not give two infos.
            ReferenceInfo info = get(reference);
            if (info == null) {
                info = ReferenceInfo.createInfo(reference, fAllWorkItems, workItemId);
                fAllInfos.add(info);
            } else {
                // Records only the id; the info's known ids were fixed when it was created.
                info.update(workItemId, fAllWorkItems);
            }
        }
        
        /**
         * Retrieve a {@link ReferenceInfo} which contains the specified {@link IReference}.
         *
         * @param reference The {@link IReference} to find.
         * @return The ReferenceInfo instance that contains the IReference, or null if not found.
         */
        ReferenceInfo get(IReference reference) {
            for (ReferenceInfo each : fAllInfos) {
                if (REFERENCE_EQUALIZER.areEqual(reference, each.getReference())) {
                    return each;
                }
            }
            return null;
        }
    }
    
    /**
     * Create a ReferenceInfoSet that references all {@link IReference}s for each of the {@link ResolvedWorkItem}s in
     * the list specific to the specified {@link IQueryableLinkAttribute}.
     *
     * @param selectedAttribute The attribute to retrieve all references for.
     * @param resolvedWorkItems List of work items for which to retrieve link references.
     * @return a populated {@link ReferenceInfoSet} instance.
     */
    public static ReferenceInfoSet createFrom(List<ResolvedWorkItem> resolvedWorkItems, IQueryableLinkAttribute selectedAttribute) {
        final UniqueValuesMultiMap referencesByWorkItemId = new UniqueValuesMultiMap();
        // All ids are gathered before the loop, so every info knows the whole operation, including
        // items that have no references.
        final UniqueReferenceInfoList allInfos = new UniqueReferenceInfoList(getWorkItemIds(resolvedWorkItems));
        for (ResolvedWorkItem workItem : resolvedWorkItems) {
            // Retrieve references for this attribute 
            IWorkItemReferences workItemReferences = workItem.getWorkItemReferences();
            List<IReference> references = workItemReferences.getReferences(selectedAttribute.getEndPointDescriptor());
            
            // Add each reference to the map, and to the info structure
            referencesByWorkItemId.putAll(workItem.getWorkItem().getId(), references);
            for (IReference eachReference : references) {
                allInfos.add(eachReference, workItem.getWorkItem().getId());
            }
            
        }
        // The added and removed maps start empty, so nothing counts as changed until add, remove
        // or assignToAll runs.
        return new ReferenceInfoSet(referencesByWorkItemId, allInfos);
    }

    /**
     * Map the collection of {@link ResolvedWorkItem}s to their corresponding work item Ids.
     * @param resolvedWorkItems
     * @return collection of work item ids.
     */
    private static Set<Integer> getWorkItemIds(List<ResolvedWorkItem> resolvedWorkItems) {
        // A work item listed twice counts once.
        final Set<Integer> workItemIds = new HashSet<Integer>(resolvedWorkItems.size());
        for (ResolvedWorkItem eachResolved : resolvedWorkItems) {
            workItemIds.add(eachResolved.getWorkItem().getId());
        }
        return workItemIds;
    }

    /**
     * Representation of a source reference that will be merged to each target work item.
     */
    public static class ReferenceInfo {
        private final IReference fReference;
        private final Set<Integer> fApplyToWorkItems;
        private final Set<Integer> fAllWorkItems;

        /**
         * Create an information instance that applies to the single specified Id.
         *
         * @param reference The reference containing link target information.
         * @param allWorkItems Set of all work items known to be part of this operation.
         * @param workItemId The work item to which the reference applies.
         * @return a new ReferenceInfo instance.
         */
        private static ReferenceInfo createInfo(IReference reference, Collection<Integer> allWorkItems, int workItemId) {
            // Starts out applying to one item; further items are recorded by update().
            ReferenceInfo info = new ReferenceInfo(reference, allWorkItems);
            info.appliesTo(workItemId);
            return info;
        }

        /**
         * Create a "common" info instance (applies to all known work item Ids from the start).
         *
         * @param reference The reference containing link target information.
         * @param allWorkItems Set of all work Items known to be part of this operation.
         * @return a new ReferenceInfo instance.
         */
        private static ReferenceInfo createCommonInfo(IReference reference, Set<Integer> allWorkItems) {
            // Starts out applying to every known id, so isCommon() is true at once.
            ReferenceInfo info = new ReferenceInfo(reference, allWorkItems);
            info.appliesTo(allWorkItems);
            return info;
        }
        
        /**
         * Base constructor.  Note that the work item list must be initialized with the set of all
         * work items of the operation to support future calculations.
         * @param reference
         * @param allWorkItems
         */
        private ReferenceInfo(IReference reference, Collection<Integer> allWorkItems) {
            // Copies the ids, so later changes to the caller's collection don't affect this info.
            fApplyToWorkItems = new HashSet<Integer>();
            fAllWorkItems = new HashSet<Integer>();
            fReference = reference;
            fAllWorkItems.addAll(allWorkItems);
        }
        
        /**
         * Get all Ids to which the current reference does not apply.
         *
         * @return set of work item Ids.
         */
        public Set<Integer> getNonApplicableIds() {
            // Example: all {1,2,3}, applies to {1,3}, result {2}. A fresh set is returned each
            // call.
            Set<Integer> result = new HashSet<Integer>(fAllWorkItems);
            result.removeAll(fApplyToWorkItems);
            return result;
        }
        
        /**
         * Update the information object with a new reference source / target.  The work ID
         * must have already been presented to the info object via {@link #createInfo(IReference, Collection, int)}.
         *
         * @param workItemId The work Id of the dataset provided.  Must have been part of {@link #fAllWorkItems} during construction.
         * @param allWorkItems The list of all work item Ids which are part of this batch operation.
         */
        public void update(int workItemId, Set<Integer> allWorkItems) {
            appliesTo(workItemId);
        }

        /**
         * Assume that the current reference applies to all of the specified workItemIds.
         *
         * @param workItemIds workItemIds to which the current reference applies.
         */
        private void appliesTo(Set<Integer> workItemIds) {
            fApplyToWorkItems.addAll(workItemIds);
        }

        /**
         * Mark this reference as applying to the specified work item Id.
         *
         * @param workItemId Work item Id to which the reference applies.
         */
        private void appliesTo(int workItemId) {
            fApplyToWorkItems.add(workItemId);
        }
        
        /**
         * Get the work items to which the associated reference applies.
         *
         * @return list of work item Ids.
         */
        public Set<Integer> getApplyToIds() {
            // Returns the internal set, so changes made to it change this info.
            return fApplyToWorkItems;
        }

        /**
         * Retrieve the reference represented by the current merge data object.
         * @return the represented reference.
         */
        public IReference getReference() {
            return fReference;
        }
        
        /**
         * Indicate if this reference merge object represents a reference common to all of the work items
         * for which the merge operation will be performed.
         *
         * @return true if this reference will be associated to all of the target work items
         */
        public boolean isCommon() {
            // Compares sizes only. This holds while every applied id is also one of fAllWorkItems.
            if (fApplyToWorkItems.size() == fAllWorkItems.size()) {
                return true;
            }
            return false;
        }
        
        /**
         * Get the number of work items to which this reference applies.
         *
         * @return count of work items to which this reference applies.
         */
        public int getCountWithReference() {
            return fApplyToWorkItems.size();
        }

        /**
         * Get the total number of work items known to this reference.
         *
         * @return count of all work items of the operation.
         */
        public int getCountTotal() {
            return fAllWorkItems.size();
        }

        /**
         * Mark this reference as applying to all of the known work items. 
         */
        private void assignToAll() {
            // Callers that need the previously missing ids must read getNonApplicableIds() before
            // this call.
            appliesTo(fAllWorkItems);
        }

    }

    /**
     * List that contains unique {@link IReference} instances.  Ensures that the reference is only contained
     * in the data set once.  It is equivalent to {@link UniqueReferenceInfoList} but intended to contained only
     * IReference data elements.  These elements are mapped by work item Id and the source work item or {@link UniqueReferenceInfoList}
     * will retain the merged or updated state. 
     */
    private static class UniqueValuesMultiMap extends CollectionUtils.ArrayListMultiMap<Integer, IReference> {
        UniqueValuesMultiMap() {
            super(REFERENCE_EQUALIZER);
        }

        /**
         * Retrieve clones of all of the references to add.
         * @param workItemId
         * @return List of IReference clones.
         */
        List<IReference> getClones(int workItemId) {
            // Callers get copies, so changing them doesn't touch the pending additions.
            List<IReference> references = get(workItemId);
            List<IReference> result = new ArrayList<IReference>(references.size());
            
            for (IReference eachReference : references) {
                result.add(eachReference.makeClone());
            }
            
            return result;
        }

        /**
         * Remove the specified reference from the unique list.
         *
         * @param workItem The work item Id to search.
         * @param toRemove The reference to find
         * @return true if the reference was removed; false otherwise.
         */
        boolean removeIfContains(Integer workItem, IReference toRemove) {
            // Removes only the first detail-equal entry. When a work item's list empties, its key
            // is dropped, so containsKey no longer reports it as changed.
            if (containsValue(workItem, toRemove)) {
                List<IReference> idReferences = get(workItem);
                
                for (int idx=0; idx<idReferences.size(); idx++) {
                    // Use a custom equalizer for the comparison, since the default reference equals only looks at the handle.
                    if (REFERENCE_EQUALIZER.areEqual(idReferences.get(idx), toRemove)) {
                        idReferences.remove(idx);
                        if (idReferences.isEmpty()) {
                            removeAll(workItem);
                        }
                        return true;
                    }
                }
            }
            
            return false;
        }
    }

    /**
     * Constructor for this merge information set.  Assumes the incoming collections are populated with
     * current/stable information data. 
     *
     * @param existingReferencesByWorkItemId The collection of all references originally present in the work items to process.
     * @param allInfos The collection of all reference info objects instantiated for each of the currently known references.
     */
    public ReferenceInfoSet(UniqueValuesMultiMap existingReferencesByWorkItemId, UniqueReferenceInfoList allInfos) {
        // Changes start empty; the initial map stays unchanged and is the baseline for markAdded.
        fAddedReferencesByWorkItemId = new UniqueValuesMultiMap();
        fRemovedReferencesByWorkItemId = new UniqueValuesMultiMap();
        fInitialReferencesByWorkItemId = existingReferencesByWorkItemId;
        fAllInfos = allInfos;
    }

    /**
     * Add the specified reference to the current merge operation.  Adds the ReferenceInfo for this
     * reference to the internal merge collection, or makes an existing one apply to all work items.
     *
     * @param toAdd The reference to add.
     * @return whether the reference was added, updated or skipped.
     */
    public AddResult add(IReference toAdd) {
        // Find the ReferenceInfo reference for this element, if one exists
        ReferenceInfo referenceInfo = fAllInfos.get(toAdd);

        // Manage the reference based on its presence in the reference merge data set.
        AddResult result = AddResult.SKIPPED;
        // An existing non-common info gets its missing ids before they are assigned, since
        // getNonApplicableIds is empty afterwards. Example: 3 items, R only on item 1, gives adds
        // for 2 and 3 and UPDATED. A second add(R) is SKIPPED.
        if (referenceInfo != null) {
            // This is a duplicate reference
            if (!referenceInfo.isCommon()) {
                // Capture the ids that needed this link
                Set<Integer> previouslyNonapplicable = referenceInfo.getNonApplicableIds();
                // This reference will be common to all work items
                referenceInfo.appliesTo(fAllInfos.getAllWorkItems());
                // Mark the references to add to all items that previously didn't have the reference
                markAdded(referenceInfo, previouslyNonapplicable);
                result = AddResult.UPDATED;
            }            
        } else {
            // This reference hasn't been processed yet. Create the common info and add it to the full list and remove adds
            referenceInfo = ReferenceInfo.createCommonInfo(toAdd, fAllInfos.getAllWorkItems());
            // Reached for brand-new references and for ones dropped earlier by remove(), which
            // also removes their info.
            fAllInfos.add(referenceInfo);
            // If the reference was removed earlier, markAdded cancels those pending removals.
            // Items that held it at the start get no new add, so undoing a removal leaves no
            // change.
            markAdded(referenceInfo, fAllInfos.getAllWorkItems());
            result = AddResult.ADDED;
        }
        return result;
    }

    private void markAdded(ReferenceInfo referenceInfo, Collection<Integer> workItemIdSet) {
        // A pending removal is cancelled first. An add is scheduled only where the item didn't
        // hold the reference at the start. putIfAbsent keeps one entry per reference.
        for (Integer each : workItemIdSet) {
            fRemovedReferencesByWorkItemId.removeIfContains(each, referenceInfo.getReference());
            if (!fInitialReferencesByWorkItemId.containsValue(each, referenceInfo.getReference())) {
                fAddedReferencesByWorkItemId.putIfAbsent(each, referenceInfo.getReference());
            }
        }
    }

    /**
     * Also true for references only pending removal, since they stay in the removed and initial
     * maps.
     */
    public boolean contains(IReference reference) {
        if (fAddedReferencesByWorkItemId.containsValue(reference) || 
                fRemovedReferencesByWorkItemId.containsValue(reference) ||
                fInitialReferencesByWorkItemId.containsValue(reference)) {
            return true;
        }
        
        return false;
    }

    /**
     * Unknown references are ignored. For each item the reference applied to, a pending add is
     * cancelled; otherwise a removal is scheduled. The info is dropped last, after its ids have
     * been read.
     */
    public void remove(IReference toRemove) {
        ReferenceInfo referenceInfo = fAllInfos.get(toRemove);
        if (referenceInfo == null) {
            return;
        }
        
        for (Integer each : referenceInfo.getApplyToIds()) {
            if (!fAddedReferencesByWorkItemId.removeIfContains(each, toRemove)) {
                fRemovedReferencesByWorkItemId.putIfAbsent(each, toRemove);
            }
        }
        
        fAllInfos.remove(referenceInfo);
    }

    /**
     * Order matters: the missing ids are read and marked before merge.assignToAll() empties that
     * set.
     */
    public void assignToAll(ReferenceInfo merge) {
        // Mark the references to add for all items that previously didn't have the reference
        markAdded(merge, merge.getNonApplicableIds());
        merge.assignToAll();
    }

    /**
     * Retrieve the reference merge data for the specified {@link IReference}
     *
     * @param selectedReference The reference for which to retrieve merge data.
     * @return {@link ReferenceInfo} instance representing detailed merge information for the specified reference.
     */
    public ReferenceInfo getReferenceInfo(IReference selectedReference) {
        return fAllInfos.get(selectedReference);
    }


    /**
     * Get all reference info objects in merge data set.
     *
     * @return an array of all known merge data objects.
     */
    public ReferenceInfo[] getReferenceInfos() {
        return fAllInfos.getAllInfos();
    }
    
    /**
     * Get total number of references known to this batch operation.
     * @return total number of references.
     */
    public int getReferenceCount() {
        return fAllInfos.size();
    }

    /**
     * Retrieve the references which would be added to the selected work item.
     *
     * @param selectedId The work item being processed.
     * @return The collection of IReferences which should be added to the selected work Id.
     */
    public List<IReference> getReferencesToAdd(int selectedId) {
        // Returns copies, so callers can't change the pending additions.
        return fAddedReferencesByWorkItemId.getClones(selectedId);
    }

    /**
     * Get all references which will be removed from the selected work Id. 
     *
     * @param selectedId The work item to process.
     * @return Collection of {@link IReference} objects.
     */
    public List<IReference> getReferencesToRemove(int selectedId) {
        // Unlike getReferencesToAdd, this returns the stored references, not clones.
        return fRemovedReferencesByWorkItemId.get(selectedId);
    }
    
    /**
     * Indicate if the selected work Id has any changes that should be applied.  
     *
     * @param selectedId The work Id to check.
     * @return true if there are changes; false otherwise.
     */
    public boolean hasChanged(int selectedId) {
        // Determine if this workItemId has changes
        if (hasChanges() && (fAddedReferencesByWorkItemId.containsKey(selectedId) || fRemovedReferencesByWorkItemId.containsKey(selectedId))) {
            return true;
        }
        
        return false;
    }
    
    public int getWorkItemCount() {
        return fAllInfos.getTotalWorkItems();
    }
    
    public Set<Integer> getAllWorkItemIds() {
        // A read-only view that still reflects the live set.
        return Collections.unmodifiableSet(fAllInfos.getAllWorkItems());
    }

    public boolean hasChanges() {
        // Cancelled adds and removals are deleted from their maps and emptied keys are dropped, so
        // undoing every change makes this false again.
        if (fAddedReferencesByWorkItemId.isEmpty() && fRemovedReferencesByWorkItemId.isEmpty()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Enumeration of possible results from an IReference add -- the ReferenceInfo for that 
     * reference was new, and the reference was added to all work items; an existing ReferenceInfo was updated
     * to reference all work items; or the add was skipped becuase the ReferenceInfo already referenced all work Ids.
     */
    public enum AddResult {
        ADDED,
        UPDATED,
        SKIPPED;
    }

    /**
     * Shared zero-length array; being empty it can't be changed.
     */
    static final ReferenceInfo[] EMPTY_REFERENCE_INFOS = new ReferenceInfo[0];
}
