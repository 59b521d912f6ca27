package com.ibm.team.filesystem.common.internal.util;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the parts of change sets and of their changes.
 */
public class ChangeSetUtil {

	private ChangeSetUtil() {
	}

	/**
	 * @return the id of the change set's author
	 */
	public static ItemId<IContributor> getAuthor(IChangeSet changeSet) {
		return ItemId.<IContributor>create(changeSet.getAuthor());
	}

	/**
	 * @return the id of the component the change set belongs to
	 */
	public static ItemId<IComponent> getComponent(IChangeSet changeSet) {
		return ItemId.<IComponent>create(changeSet.getComponent());
	}

	/**
	 * @return the id of the change set, or the null change set for a null handle
	 */
	public static ItemId<IChangeSet> getChangeSet(IChangeSetHandle changeSet) {
		if (changeSet == null)
			return ItemId.<IChangeSet>getNullItem(IChangeSet.ITEM_TYPE);
		return ItemId.<IChangeSet>forItem(changeSet);
	}

	/**
	 * @return the change set's change to the given versionable, or null if it has none
	 */
	public static IChange getChangeFor(IChangeSet changeSet, ItemId<? extends IVersionable> item) {
		for (IChange next : changeSet.changes()) {
			if (item.equals(getItem(next)))
				return next;
		}
		return null;
	}

	/**
	 * @return the change set's change to the given versionable, or null if it has none
	 */
	public static IChange getChangeFor(IChangeSet changeSet, IVersionableHandle item) {
		return getChangeFor(changeSet, ItemId.<IVersionable>forItem(item));
	}

	/**
	 * @return the id of the versionable the change is to
	 */
	public static ItemId<IVersionable> getItem(IChange change) {
		return ItemId.<IVersionable>forItem(change.item());
	}

	/**
	 * @return the state after the change, or the deleted state where the change deletes the
	 *         versionable
	 */
	public static StateId<IVersionable> getAfterState(IChange change) {
		return toStateId(change, change.afterState());
	}

	/**
	 * @return the state the change was last merged from: the last of its merge states, or its
	 *         before state if it has none (the deleted state where the change adds the versionable)
	 */
	public static StateId<IVersionable> getLastMergeState(IChange change) {
		List<IVersionableHandle> mergeStates = change.mergeStates();
		if (mergeStates.isEmpty())
			return toStateId(change, change.beforeState());
		return toStateId(change, mergeStates.get(mergeStates.size() - 1));
	}

	/**
	 * @return the states before the change: its before state, then the states it was merged from
	 */
	public static List<StateId<IVersionable>> getBeforeStates(IChange change) {
		List<IVersionableHandle> mergeStates = change.mergeStates();
		List<StateId<IVersionable>> result = new ArrayList<StateId<IVersionable>>(mergeStates.size() + 1);
		result.add(toStateId(change, change.beforeState()));
		for (IVersionableHandle next : mergeStates) {
			result.add(toStateId(change, next));
		}
		return result;
	}

	private static StateId<IVersionable> toStateId(IChange change, IItemHandle state) {
		if (state == null)
			return StateId.<IVersionable>getDeletedState(getItem(change));
		return StateId.<IVersionable>forItem(state);
	}
}
