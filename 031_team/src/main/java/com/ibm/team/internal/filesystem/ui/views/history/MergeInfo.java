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

/**
 * Class that tracks the lines of descent into the graph, 
 * indicating which lines pass through this point and which lines merge into this point.
 */

public class MergeInfo {
	
	private static final int[] emptyIntArray = new int[0];
	
	/**
	 * A fresh id that marks an unused column in the state lists passed between rows.
	 */
	private static final UUID EMPTY_COLUMN = UUID.generate();

	private int[] merges;

	private int[] branches;

	private int currentBranch;

	private boolean conflictPoint;

	private int unchangedMerge;

	private MergeInfo next;

	private MergeInfo(MergeInfo next, int currentBranch, int[] merges, int[] branches, int unchangedMerge) {
		this.currentBranch = currentBranch;
		this.merges = merges;
		this.branches = branches;
		this.next = next;
		this.unchangedMerge = unchangedMerge;
	}

	public int getUnchangedMerge() {
		return unchangedMerge;
	}
	public MergeInfo getNextInHistory() {
		return next;
	}

	public int[] getMerges() {
		return merges;
	}

	public int[] getBranches() {
		return branches;
	}

	public int getCurrentBranch() {
		return currentBranch;
	}
	
	/**
	 * First row: each before state gets its own column in order, and all of them merge into column
	 * 0. outputStates is replaced by those before states. Example: before states [A, B] with after
	 * state B give merges {0, 1} and unchanged merge 1.
	 */
	public static MergeInfo computeFirstRow(List<UUID> outputStates, Object change) {
		if (change == null) {
			return new MergeInfo(null, 0, emptyIntArray, new int[1], -1 /* No unchanged column */);
		}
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
			++idx;
		}
		return new MergeInfo(null, 0, merges, emptyIntArray,sameState);
	}

	public MergeInfo computePredecessorRow(List<UUID> beforeStatesList, List<UUID> afterStatesList, Object change, boolean isLast) {
		// A null change only passes lines through. Every non-empty column continues, and the
		// column lists are left as they are.
		if (change == null) {
			List<Integer> unaffectedList = new ArrayList<Integer>();
			int idx = 0;
			for (UUID next : afterStatesList) {
				if (!next.equals(EMPTY_COLUMN))
					unaffectedList.add(idx);
				++idx;
			}
			return new MergeInfo(this, -1, emptyIntArray, toIntArray(unaffectedList), -1); /* No unchanged column */
		}
		/*
		 * Conceptual naming overview:
		 * 'AfterState':  The change or state resulting directly from applying the change
		 * 'BeforeStates': A set of changes or states merged into the AfterState
		 * 'change': the change we're currently processing 
		 * 'next': the change we just processed
		 *    next.afterState == change.beforeState
		 *    next.beforeState not recorded
		 *    this.afterState = next.afterState
		 *    this.beforeState = change.afterState
		 * 'prev': the change we're about to process
		 *    prev.afterState = change.beforeState
		 *    in this.computePredecessorRow(beforeStatesList, afterStatesList, change):
		 *                  afterStatesList = next.afterState + change.beforeState
		 *                 beforeStatesList = this.afterState = next.afterState
		 *    prev.beforeState = change.beforeState + change.mergeStates
		 *    the colums are aligned against this.afterState
		 */
		Map<UUID, Integer> initialIndices = new HashMap<UUID, Integer>();
		LinkedList<Integer> freeIndices = new LinkedList<Integer>();
		
		int idx =0;
		for (UUID nextId: afterStatesList){
			if (nextId.equals(EMPTY_COLUMN))
				freeIndices.add(idx);
			else
				initialIndices.put(nextId,idx);
			++idx;
		}
		UUID nullItem = ItemId.getNullItemUUID();
		List<UUID> changeBeforeStates = getBeforeStates(change);
		// List.remove drops only the first match, so loop until every null item id is gone.
		if (isLast) {
			while (changeBeforeStates.remove(nullItem)) {
			}
		}
		UUID changeAfterState = getAfterState(change);
		// The next row's columns are all current columns except the change's own after state, plus
		// the change's before states, without the empty marker.
		Set<UUID> unsortedBeforeUuids = new HashSet<UUID>();
		unsortedBeforeUuids.addAll(afterStatesList);
		unsortedBeforeUuids.remove(changeAfterState);
		unsortedBeforeUuids.addAll(changeBeforeStates);
		unsortedBeforeUuids.remove(EMPTY_COLUMN);
		if (isLast)
			unsortedBeforeUuids.remove(nullItem);
		
		// compute the indices for each of the 'after' states.
		// The after state for the merged item will have the same index as the change (x)
		// all others will either use a 'free column' or grow the columns.
		int currentIndex = -1;
		int beforeSize = afterStatesList.size();
		// The change column is the one already holding its after state, else the first free
		// column, else a new column at the end.
		if (initialIndices.containsKey(changeAfterState)) {
			currentIndex = initialIndices.get(changeAfterState);
		} else if (freeIndices.isEmpty()) {
			currentIndex = beforeSize;
			++ beforeSize;
		} else {
			currentIndex = freeIndices.removeFirst();
		}
		initialIndices.put(changeAfterState, currentIndex);
		
		int sameAfterState = -1;
		// If the after state is also a before state, its line carries on in the change column.
		// Otherwise that column is freed and taken first by the next new state.
		if (unsortedBeforeUuids.contains(changeAfterState)) {
			sameAfterState = currentIndex;
		} else {
			freeIndices.addFirst(currentIndex);
		}
		
		// append the rest of the 'before' states to the same columns, 
		// using fresh or new columns where necessary
		Map<UUID, Integer> beforeIndices = new HashMap<UUID,Integer>();
		// This iterates a HashSet, so the order in which new states take free columns follows the
		// set, not the change.
		for (UUID nextBeforeState: unsortedBeforeUuids){
			Integer index = initialIndices.get(nextBeforeState);
			if (index == null){
				if (freeIndices.isEmpty()) {
					index = beforeSize;
					++ beforeSize;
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
		
		// compute the output change indices
		int[] branches = new int[beforeSize];
		for (int i = 0; i< branches.length; ++i){
			branches[i] = -1;
		}
		idx = 0;
		for (UUID nextId : afterStatesList){
			Integer nextIdx = beforeIndices.get(nextId);
			if (nextIdx != null && nextIdx != -1)
				branches[nextIdx] = idx;
			++idx;
		}
		
		// beforeStates array for the next iteration
		UUID[] newBeforeStatesArray = new UUID[beforeSize];
		for (idx = 0; idx < newBeforeStatesArray.length; ++idx){
			newBeforeStatesArray[idx] = EMPTY_COLUMN;
		}
		for (Map.Entry<UUID, Integer> beforeIndex : beforeIndices.entrySet()) {
			idx = beforeIndex.getValue();
			if (idx != -1)
				newBeforeStatesArray[idx] = beforeIndex.getKey();
		}
		// This is the last read of afterStatesList, which may be this same list, so it is cleared
		// only now.
		beforeStatesList.clear();
		for (int i = 0; i < newBeforeStatesArray.length; ++i) {
			UUID next = newBeforeStatesArray[i];
			beforeStatesList.add(next);
		}
		
		MergeInfo result = new MergeInfo(this, currentIndex, toIntArray(mergeIndices), branches, sameAfterState);
		return result;
	}

	/**
	 * change must be a review entry or an IChange; any other type fails the cast.
	 */
	private static UUID getAfterState(Object change) {
		if (change instanceof CombinedChangeSetsItemReviewEntry) {
			return getAfterState((CombinedChangeSetsItemReviewEntry) change);
		} else {
			return getAfterState((IChange) change);
		}
	}

	private static List<UUID> getBeforeStates(Object change) {
		if (change instanceof CombinedChangeSetsItemReviewEntry) {
			return getBeforeStates((CombinedChangeSetsItemReviewEntry) change);
		} else {
			return getBeforeStates((IChange) change);
		}
	}

	/**
	 * A missing after state becomes the null item id so it can line up with null before states.
	 */
	private static UUID getAfterState(CombinedChangeSetsItemReviewEntry change) {
		UUID afterState = change.getAfter();
		return (afterState == null) ? ItemId.getNullItemUUID() : afterState;
	}

	/**
	 * Merge states come first and the before state last. Null handles and null state ids are
	 * skipped, not mapped to the null item id.
	 */
	private static List<UUID> getBeforeStates(CombinedChangeSetsItemReviewEntry change) {
		List<UUID> changeBeforeStates = new ArrayList<UUID>();
		for (IVersionableHandle mergeState : change.getMerges()){
			if (mergeState == null)
				continue;
			UUID stateId = mergeState.getStateId();
			if (stateId != null) {
				changeBeforeStates.add(stateId);
			}
		}
		UUID before = change.getBefore();
		if (before != null){
			changeBeforeStates.add(before);
		}
		return changeBeforeStates;
	}

	private static UUID getAfterState(IChange change) {
		UUID changeAfterState = change.afterState() == null ? ItemId.getNullItemUUID() : change.afterState().getStateId();
		return changeAfterState;
	}

	/**
	 * The null item id appears at most once. Null merge states add it only when the before state
	 * is present, and a null before state adds it last.
	 */
	private static List<UUID> getBeforeStates(IChange change) {
		List<UUID> changeBeforeStates = new ArrayList<UUID>();
		boolean includedNull = (change.beforeState() == null);
		for (IVersionableHandle mergeState : change.mergeStates()){
			if (mergeState == null) {
				if (! includedNull) {
					changeBeforeStates.add(ItemId.getNullItemUUID());
					includedNull = true;
				}
			} else {
			    changeBeforeStates.add(mergeState.getStateId());
			}
		}
		if (change.beforeState() == null){
			changeBeforeStates.add(ItemId.getNullItemUUID());
		} else {
			changeBeforeStates.add(change.beforeState().getStateId());
		}
		return changeBeforeStates;
	}

	private static int[] toIntArray(List<Integer> unaffectedList) {
		int[] result = new int[unaffectedList.size()];
		int idx = 0;
		for (Integer next : unaffectedList){
			result[idx++] = next;
		}
		return result;
	}

	public boolean isConflictPoint() {
		return conflictPoint;
	}

	public void setConflictPoint(boolean isConflictPoint) {
		this.conflictPoint = isConflictPoint;
	}

}
