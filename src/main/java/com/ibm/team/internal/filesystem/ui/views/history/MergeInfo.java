/*
 * Lays out the columns of the history graph one row at a time, where each column holds a state
 * UUID and the null item UUID marks a free column. computeFirstRow starts the layout and fills the
 * caller's list with the first row's column states. Each later row calls computePredecessorRow on
 * the previous result, passing that list as afterStatesList and receiving the new column states in
 * beforeStatesList. Each result links back to the row it was computed from. A change may be an
 * IChange or a CombinedChangeSetsItemReviewEntry.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemReviewEntry;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MergeInfo {

    /**
     * Shared empty array used for rows without merges or branches.
     */
    private static final int[] emptyIntArray = new int[0];
	
	private MergeInfo next;
    /**
     * Column of this row's change: 0 for the first row and -1 when the row has no change.
     */
    private int currentBranch;
    private int[] merges;
    private int[] branches;
    private boolean conflictPoint;
    /**
     * Column of a before state equal to the change's after state, or -1 when there is none.
     */
    private int unchangedMerge;
    
    private MergeInfo(MergeInfo next, int currentBranch, int[] merges, int[] branches, int unchangedMerge){
        this.currentBranch = currentBranch;
        this.merges = merges;  // indexes of merge columns
        this.branches = branches; // indexes of branch columns
        this.next = next;
        this.unchangedMerge = unchangedMerge;
    }
    
    public int getUnchangedMerge(){
    	return this.unchangedMerge;
    }
    
    public MergeInfo getNextInHistory(){
        return this.next;
    }
    
    public int[] getMerges(){
        return this.merges;
    }
    
    public int[] getBranches(){
        return this.branches;
    }
    
    public int getCurrentBranch(){
        return this.currentBranch;
    }

    /**
     * A null change gives one branch at column 0 and leaves outputStates untouched. Otherwise the
     * before states become the columns in order, with merge states first and the plain before
     * state last, and merges[i] is i. Example: before states [A, B] with after state B give
     * outputStates [A, B], merges [0, 1] and unchangedMerge 1.
     */
    public static MergeInfo computeFirstRow(List<UUID> outputStates, Object change){
        if (change == null)
            return new MergeInfo(null, 0, emptyIntArray, new int[1], -1);
        
        UUID afterState = getAfterState(change);
        
        List<UUID> beforeStates = getBeforeStates(change);
        outputStates.clear();
        outputStates.addAll(beforeStates);
        
        int[] merges = new int[beforeStates.size()];
        int sameState = -1;
        int idx = 0;
        for (UUID beforeState : beforeStates) {
            merges[idx] = idx;
            if (beforeState.equals(afterState))
            	sameState = idx;
            idx++;
        }
        
        return new MergeInfo(null, 0, merges, emptyIntArray, sameState);        
    }

    /**
     * afterStatesList - IN - column states of the row after the given change.
     * beforeStatesList - OUT - column states of the row before the given change
     * 						(possibly newly-allocated or freed columns).
     */
    public MergeInfo computePredecessorRow(List<UUID> beforeStatesList, List<UUID> afterStatesList, Object change){
    	// the null item marks a free column
    	UUID nullItem = ItemId.getNullItemUUID();

        // With no change, every occupied column just passes through and branches lists those
        // column indexes. beforeStatesList is not modified.
        if (change == null) {
            List<Integer> unaffectedList = new ArrayList<Integer>();
            
            int idx = 0;
            for (UUID next : afterStatesList) {
                if (!next.equals(nullItem))
                    unaffectedList.add(idx);
                idx++;
            }
            
            return new MergeInfo(this, -1, emptyIntArray, MergeInfo.toIntArray(unaffectedList), -1);
        }
        
        // populate free and already subscribed indices 
        Map<UUID, Integer> initialIndices = new HashMap<UUID, Integer>();
        LinkedList<Integer> freeIndices = new LinkedList<Integer>();
        
        int idx = 0;
        for (UUID nextId : afterStatesList) {
        	if (!nextId.equals(nullItem)) {
                initialIndices.put(nextId, idx);
            } else {
                freeIndices.add(idx);
            }
        	idx ++;
        }
        
        List<UUID> changeBeforeStates = getBeforeStates(change);
        UUID changeAfterState = getAfterState(change);
        
        // States still needed below this row are every current column except the one this change
        // produces, plus the change's before states. If a before state equals the after state, it
        // is added back.
        Set<UUID> unsortedBeforeUuids = new HashSet<UUID>();
        unsortedBeforeUuids.addAll(afterStatesList); // we add afterStatesList because we can handle columns that are lower in the history but not affected by the current change
        unsortedBeforeUuids.remove(changeAfterState);
        unsortedBeforeUuids.addAll(changeBeforeStates);
        unsortedBeforeUuids.remove(nullItem);
        
        int currentIndex = -1;
        int beforeSize = afterStatesList.size();
        
        // is change state already subscribe?
        if (initialIndices.containsKey(changeAfterState)) {
        	currentIndex = initialIndices.get(changeAfterState);
        } else {
        	// allocate new column if needed
        	if (freeIndices.isEmpty()) {
        		currentIndex = beforeSize;
        		beforeSize++;
        	} else {
        		currentIndex = freeIndices.removeFirst();
        	}
        	
        	// add as is it were initial subscription
        	initialIndices.put(changeAfterState, currentIndex);
        }
        
        
        int sameAfterState = -1;
        // When the after state is not needed below, its column is put at the head of the free
        // queue. The next allocation then reuses it, so a before state continues the line in the
        // same column.
        if (unsortedBeforeUuids.contains(changeAfterState)){
        	sameAfterState = currentIndex;
        } else {
        	// column is replaced in before states so must be free
        	freeIndices.addFirst(currentIndex);        	
        }
        
        // allocate before state indices
        Map<UUID, Integer> beforeIndices = new HashMap<UUID, Integer>();
        // Each needed state keeps its current column or takes a free or appended one. The set is a
        // HashSet, so the order of the before states does not fix which new state lands in which
        // freed column.
        for (UUID nextBeforeState : unsortedBeforeUuids) {
        	Integer index = initialIndices.get(nextBeforeState);
        	if (index == null) {
		       	if (freeIndices.isEmpty()) {
		    		index = beforeSize;
		    		beforeSize++;
		    	} else {
		    		index = freeIndices.removeFirst();
		    	}        		
        	}
        	
        	beforeIndices.put(nextBeforeState, index);
        }
        
        List<Integer> mergeIndices = new ArrayList<Integer>();
        for (UUID nextMerge : changeBeforeStates) {
            mergeIndices.add(beforeIndices.get(nextMerge));
        }
        
        // branches is indexed by column in the new row and holds the column of the same state in
        // the row above, or -1. Trace: afterStatesList [X, Y] with a change from P to X gives
        // needed states {Y, P}. Column 0 is freed and P takes it, so branches is [-1, 1], the
        // before states are [P, Y] and merges is [0].
        int[] branches = new int[beforeSize];
        for (int i = 0; i < branches.length; i++) {
            branches[i] = -1; // default value -1 indicates no branch start
        }
        
        // populate branches
        idx = 0;
        for (UUID nextId : afterStatesList) {
        	Integer nextIdx = beforeIndices.get(nextId);
        	
        	if (nextIdx != null && nextIdx != -1)
        		branches[nextIdx] = idx;
        	
        	idx ++;
        }
        
        // fill the beforestates list
        UUID[] newBeforeStatesArray = new UUID[beforeSize];
        for (idx = 0; idx < newBeforeStatesArray.length; idx++)
        	newBeforeStatesArray[idx] = nullItem;
        
        for (Map.Entry<UUID, Integer> beforeIndex : beforeIndices.entrySet()) {
        	idx = beforeIndex.getValue();
        	
        	if (idx != -1)
        		newBeforeStatesArray[idx] = beforeIndex.getKey();
        }
        
        // The caller's list is overwritten in place with the new row's columns.
        beforeStatesList.clear();
        for (int i = 0; i < newBeforeStatesArray.length; i++) {
        	UUID next = newBeforeStatesArray[i];
        	beforeStatesList.add(next);
        }
        
        MergeInfo result = new MergeInfo(this, currentIndex, MergeInfo.toIntArray(mergeIndices), branches, sameAfterState);
        return result;
    }
    
    /**
     * Anything that is not a CombinedChangeSetsItemReviewEntry is cast to IChange.
     */
    private static UUID getAfterState(Object change) {
        if (change instanceof CombinedChangeSetsItemReviewEntry) {
            return getAfterState((CombinedChangeSetsItemReviewEntry) change);
        }
        
        return getAfterState((IChange) change);
    }

    private static List<UUID> getBeforeStates(Object change) {
        if (change instanceof CombinedChangeSetsItemReviewEntry) {
            return getBeforeStates((CombinedChangeSetsItemReviewEntry) change);
        }
        
        return getBeforeStates((IChange) change);
    }

    /**
     * A missing after state becomes the null item UUID.
     */
    private static UUID getAfterState(CombinedChangeSetsItemReviewEntry change){
        UUID afterState = change.getAfter();
        return afterState == null? ItemId.getNullItemUUID():afterState;
    }

    /**
     * Merge states come first and the plain before state last; null handles and null state ids are
     * skipped.
     */
    private static List<UUID> getBeforeStates(CombinedChangeSetsItemReviewEntry change){
        List<UUID> changeBeforeStates = new ArrayList<UUID>();
        
        for (IVersionableHandle mergeState : change.getMerges()){
            if (mergeState == null) continue;
            UUID stateId = mergeState.getStateId();
            if (stateId != null) {
                changeBeforeStates.add(stateId);
            }
        }
        
        UUID before = change.getBefore();
        if (before != null) {
            changeBeforeStates.add(before);
        }
        
        return changeBeforeStates;
    }

    private static UUID getAfterState(IChange change){
        UUID changeAfterState = change.afterState()==null? ItemId.getNullItemUUID() : change.afterState().getStateId();
        return changeAfterState;
    }

    /**
     * Null merge handles are skipped, but the state ids of non-null handles are added as they are.
     */
    private static List<UUID> getBeforeStates(IChange change){
        List<UUID> changeBeforeStates = new ArrayList<UUID>();
        
        for ( IVersionableHandle mergeState : change.mergeStates()){
            if (mergeState == null) continue;
            changeBeforeStates.add(mergeState.getStateId());
        }
        
        if (change.beforeState() != null) {
            changeBeforeStates.add(change.beforeState().getStateId());
        }
        
        return changeBeforeStates;
    }

    private static int[] toIntArray(List<Integer> unaffectedList) {
        int[] result = new int[unaffectedList.size()];
        int idx = 0;
        for (Integer next : unaffectedList)
            result[idx++] = next;
        return result;
    }
    
	/**
	 * Not computed by this class; the flag holds only what setConflictPoint stored.
	 */
	public boolean isConflictPoint() {
		return conflictPoint;
	}

	public void setConflictPoint(boolean isConflictPoint) {
		this.conflictPoint = isConflictPoint;
	}

}
